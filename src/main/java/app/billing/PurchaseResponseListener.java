/*
 * Forwards the result of an owned-purchases query to the fragment's handlePurchases, once for
 * subscriptions and once for in-app products.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import android.util.Log;

import java.util.List;

public final class PurchaseResponseListener implements PurchasesResponseListener {
    // 0: subscriptions, otherwise in-app purchases
    public final int type;
    public final BillingEventHandler owner;

    public PurchaseResponseListener(BillingEventHandler owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        // Both branches behave the same apart from the log text. The response code is ignored, so
        // a failed query that returns an empty list is logged as having no purchases.
        switch (this.type) {
            case 0:
                if (list == null || list.size() <= 0) {
                    Log.d("purchase", "NO PURCHASED PRODUCT FOR SUBS");
                    return;
                } else {
                    // Reaches the fragment through the fragment field of the owning
                    // BillingEventHandler.
                    this.owner.fragment.handlePurchases(list);
                    return;
                }
            default:
                if (list == null || list.size() <= 0) {
                    Log.d("purchase", "NO PURCHASED PRODUCT FOR INAPP");
                    return;
                } else {
                    this.owner.fragment.handlePurchases(list);
                    return;
                }
        }
    }
}
