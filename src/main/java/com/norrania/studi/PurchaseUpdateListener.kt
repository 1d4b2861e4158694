package com.norrania.studi

/** Hands the purchases of a query result on to the activity. */
internal class PurchaseUpdateListener(private val activity: MainActivity, private val kind: Int) : D.s_2 {
    /**
     * The billing result is ignored; every kind passes the purchase list on unchanged.
     */
    override fun c(billingResult: D.k, purchases: MutableList<Any?>) {
        when (kind) {
            0 -> activity.handlePurchases(purchases)
            else -> activity.handlePurchases(purchases)
        }
    }
}
