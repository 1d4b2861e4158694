/*
 * Receives the product-details answers for the two queries started in BillingEventHandler and
 * moves them onto the UI thread as a ProductDetailsUpdater.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;

import com.norrania.studi.ui.subscription.CreditFragment1;

import java.util.List;

public final class PurchaseQueryCallback implements ProductDetailsResponseListener {
    // 0: subscription details, otherwise in-app product details
    public final int type;
    public final CreditFragment1 fragment;

    public PurchaseQueryCallback(CreditFragment1 fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List list) {
        // The response code is not checked, so whatever list arrives is handed on. The updater
        // gets the opposite type number: subscriptions are 0 here and 1 there.
        switch (this.type) {
            case 0:
                CreditFragment1 subsFragment = this.fragment;
                // Returns without updating when isAdded() is false or getActivity() is null, because the
                // activity is needed to reach the UI thread.
                if (!subsFragment.isAdded() || subsFragment.getActivity() == null) {
                    return;
                }
                // runOnUiThread runs the updater at once if already on the UI thread, and
                // otherwise queues it.
                subsFragment.getActivity().runOnUiThread(new ProductDetailsUpdater(subsFragment, list, 1));
                return;
            default:
                CreditFragment1 inappFragment = this.fragment;
                if (!inappFragment.isAdded() || inappFragment.getActivity() == null) {
                    return;
                }
                inappFragment.getActivity().runOnUiThread(new ProductDetailsUpdater(inappFragment, list, 0));
                return;
        }
    }
}
