package app.billing;

import D.k;
import D.s_2;

import android.util.Log;

import java.util.List;

/**
 * Forwards existing purchases to the fragment; type changes only the log text used when nothing is
 * found.
 */
public final class PurchaseResponseListener implements s_2 {
    // 0: subscriptions, otherwise in-app purchases
    public final int type;
    public final BillingEventHandler owner;

    public PurchaseResponseListener(BillingEventHandler owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override // D.s_2
    public final void c(k billingResult, List list) {
        switch (this.type) {
            case 0:
                // A null or empty list is logged and dropped, so handlePurchases never receives an
                // empty list from this path.
                if (list == null || list.size() <= 0) {
                    Log.d("purchase", "NO PURCHASED PRODUCT FOR SUBS");
                    return;
                } else {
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
