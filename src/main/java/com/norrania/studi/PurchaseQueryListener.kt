/*
 * Each instance receives the result of one purchase query, adds any purchases found to the list
 * shared with the other query, logs the count and then reports completion through
 * restorePurchases. Kind 0 labels the logs as subscriptions and any other value as in-app; the
 * branches are otherwise the same.
 */
package com.norrania.studi

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import kotlin.jvm.internal.Ref

/** Collects the purchases of one product type and reports when both queries are done. */
internal class PurchaseQueryListener(
    private val purchases: ArrayList<Purchase>,
    private val pendingQueries: Ref.IntRef,
    private val activity: MainActivity,
    private val kind: Int,
) : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {
        when (kind) {
            0 -> {
                if (!purchasesList.isEmpty()) {
                    purchases.addAll(purchasesList)
                    Log.d("purchase", "Found " + purchasesList.size + " SUBS")
                } else {
                    Log.d("purchase", "NO PURCHASED PRODUCT FOR SUBS")
                }
                // Completion is reported even for an empty list, and without checking the billing
                // result, so the shared counter still reaches 2.
                BillingSetupListener.restorePurchases(pendingQueries, purchases, activity)
            }
            else -> {
                if (!purchasesList.isEmpty()) {
                    purchases.addAll(purchasesList)
                    Log.d("purchase", "Found " + purchasesList.size + " INAPP")
                } else {
                    Log.d("purchase", "NO PURCHASED PRODUCT FOR INAPP")
                }
                BillingSetupListener.restorePurchases(pendingQueries, purchases, activity)
            }
        }
    }
}
