package com.norrania.studi

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/** Hands the purchases of a purchase update on to the activity. */
internal class PurchaseUpdateListener(private val activity: MainActivity, private val kind: Int) : PurchasesUpdatedListener {
    /**
     * The billing result is ignored; every kind passes the purchase list on unchanged (none when
     * the update carries no list).
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        when (kind) {
            0 -> activity.handlePurchases(purchases.orEmpty())
            else -> activity.handlePurchases(purchases.orEmpty())
        }
    }
}
