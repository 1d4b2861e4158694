/*
 * Once the billing client reports a successful setup, this code starts two purchase queries, one
 * for subscriptions and one for in-app products, and both fill one shared list. It also starts two
 * product-detail queries for fixed product ids. The purchase queries also share a counter, so
 * whichever answer arrives second triggers restorePurchases. As a product-details listener, the
 * same class serves a single-product query: it launches the purchase flow for the first returned
 * product's first offer, or shows a toast.
 */
package com.norrania.studi

import android.util.Log
import android.widget.Toast
import app.billing.ProductDetailsSaver
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.jvm.internal.Ref

/** Restores purchases and loads product details once billing is set up; starts the purchase flow for loaded details. */
internal class BillingSetupListener(private val activity: MainActivity) : BillingClientStateListener,
    ProductDetailsResponseListener {
    /**
     * A dropped connection is ignored here; no reconnect is attempted.
     */
    override fun onBillingServiceDisconnected() {}

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // 0 is the billing library's OK code; any other result leaves without querying anything,
        // so purchases are neither restored nor cleared.
        if (billingResult.responseCode == 0) {
            val purchases = ArrayList<Purchase>()
            // The counter starts at 0 and, like the list, is shared by both purchase listeners;
            // restorePurchases acts when it reaches 2.
            val pendingQueries = Ref.IntRef()
            val activity = activity
            val subsQueryBuilder = QueryPurchasesParams.newBuilder()
            subsQueryBuilder.setProductType("subs")
            // Both queries return at once and answer later in either order; the last argument only
            // selects the log labels in PurchaseQueryListener.
            activity.billingClient.queryPurchasesAsync(
                subsQueryBuilder.build(),
                PurchaseQueryListener(purchases, pendingQueries, activity, 0),
            )
            val inAppQueryBuilder = QueryPurchasesParams.newBuilder()
            inAppQueryBuilder.setProductType("inapp")
            activity.billingClient.queryPurchasesAsync(
                inAppQueryBuilder.build(),
                PurchaseQueryListener(purchases, pendingQueries, activity, 1),
            )
            val subList = listOf<String?>("weekly_v1", "monthly_v1", "yearly_v1", "yearly_special_v1")
            val subsParamsBuilder = QueryProductDetailsParams.newBuilder()
            val iterable = subList
            val arrayList =
                ArrayList<QueryProductDetailsParams.Product>(iterable.size)
            // The list is sized up front to the id count, and each id becomes one product entry of
            // type subs.
            for (productId in iterable) {
                val productBuilder = QueryProductDetailsParams.Product.newBuilder()
                productBuilder.setProductId(productId!!)
                productBuilder.setProductType("subs")
                arrayList.add(productBuilder.build())
            }
            subsParamsBuilder.setProductList(arrayList)
            val firstQp = subsParamsBuilder.build()
            val inAppParamsBuilder = QueryProductDetailsParams.newBuilder()
            val inAppList = listOf<String?>("lifetime_v1", "lifetime_special_v1")
            val inErable = inAppList
            val inRayList =
                ArrayList<QueryProductDetailsParams.Product>(inErable.size)
            for (inAppProductId in inErable) {
                val inAppProductBuilder = QueryProductDetailsParams.Product.newBuilder()
                inAppProductBuilder.setProductId(inAppProductId!!)
                inAppProductBuilder.setProductType("inapp")
                inRayList.add(inAppProductBuilder.build())
            }
            inAppParamsBuilder.setProductList(inRayList)
            val secondQp = inAppParamsBuilder.build()
            // Both detail queries run at the same time, and their results go to
            // ProductDetailsSaver, with the second argument passed through as given.
            activity.billingClient.queryProductDetailsAsync(firstQp, ProductDetailsSaver(activity, 11))
            activity.billingClient.queryProductDetailsAsync(secondQp, ProductDetailsSaver(activity, 9))
            return
        }
    }

    /**
     * Only the first product and its first offer are used, so the query is expected to name one
     * subscription product; a first product without subscription offer details throws
     * IllegalArgumentException.
     */
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) {
        val responseCode = billingResult.responseCode
        val activity = activity
        if (responseCode == 0) {
            if (!productDetailsList.isEmpty()) {
                val offerDetails = productDetailsList[0].subscriptionOfferDetails
                    ?: throw IllegalArgumentException("Required value was null.")
                val offerToken: String = offerDetails[0].offerToken
                val productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                productParamsBuilder.setProductDetails(productDetailsList[0])
                productParamsBuilder.setOfferToken(offerToken)
                val productList = listOf(productParamsBuilder.build())
                val flowParamsBuilder = BillingFlowParams.newBuilder()
                flowParamsBuilder.setProductDetailsParamsList(ArrayList(productList))
                val billingFlowParams = flowParamsBuilder.build()
                val billingClient = activity.billingClient
                // The outcome of the purchase arrives through the client's purchases-updated
                // listener, not through this class.
                billingClient.launchBillingFlow(activity, billingFlowParams)
                return
            } else {
                // Toast duration 0 is the short duration.
                Toast.makeText(activity.applicationContext, "Purchase Item not Found", 0).show()
                return
            }
        } else {
            Toast.makeText(activity.applicationContext, "Error " + billingResult.debugMessage, 0).show()
        }
    }

    companion object {
        /** Called after each purchase query; once both are done, hands the purchases on or clears the bought flag. */
        fun restorePurchases(
            pendingQueries: Ref.IntRef,
            purchases: ArrayList<Purchase>,
            activity: MainActivity,
        ) {
            // The increment comes before the check: the first finished query sees 1 and does
            // nothing, and the second sees 2 and acts. For example, if subs finds one purchase and
            // in-app finds none, the second call passes that one purchase to handlePurchases; if
            // both find none, isBought is set to false.
            val pendingQueries3 = ++pendingQueries.element
            if (pendingQueries3 >= 2) {
                if (!purchases.isEmpty()) {
                    activity.handlePurchases(purchases)
                } else {
                    activity.preferences.edit().putBoolean("isBought", false).apply()
                    Log.d("purchase", "NO ACTIVE PURCHASES FOUND")
                }
            }
        }
    }
}
