package app.billing;

import D.k;
import D.r_2;

import com.norrania.studi.ui.subscription.CreditFragment1;

import java.util.ArrayList;

/**
 * Receives a product-details result and posts the list to the UI thread as a
 * ProductDetailsUpdater.
 */
public final class PurchaseQueryCallback implements r_2 {
    // 0: subscription details, otherwise in-app product details
    public final int type;
    public final CreditFragment1 fragment;

    public PurchaseQueryCallback(CreditFragment1 fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // D.r_2
    public final void a(k billingResult, ArrayList list) {
        switch (this.type) {
            case 0:
                CreditFragment1 subsFragment = this.fragment;
                // Returns without updating when t() is false or i() is null, because the activity
                // from i() is needed to reach the UI thread.
                if (!subsFragment.t() || subsFragment.i() == null) {
                    return;
                }
                // The type is inverted on purpose: subscriptions (0 here) use updater type 1, and
                // in-app products use updater type 0.
                subsFragment.i().runOnUiThread(new ProductDetailsUpdater(subsFragment, list, 1));
                return;
            default:
                CreditFragment1 inappFragment = this.fragment;
                if (!inappFragment.t() || inappFragment.i() == null) {
                    return;
                }
                inappFragment.i().runOnUiThread(new ProductDetailsUpdater(inappFragment, list, 0));
                return;
        }
    }
}
