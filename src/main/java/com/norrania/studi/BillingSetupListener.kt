package com.norrania.studi

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import kotlin.jvm.internal.Ref

/** Restores purchases and loads product details once billing is set up; starts the purchase flow for loaded details. */
internal class BillingSetupListener(private val activity: MainActivity) : D.f, D.r_2 {
    override fun onBillingServiceDisconnected() {}

    /**
     * Only a zero result continues. On any other value nothing is queried.
     */
    override fun onBillingSetupFinished(billingResult: D.k) {
        if (billingResult.a == 0) {
            val purchases = ArrayList<Any?>()
            // Both purchase queries share this counter, so restorePurchases acts only after the
            // second one reports, in whichever order they return.
            val pendingQueries = Ref.IntRef()
            val activity = activity
            val subsQueryBuilder = D.a_2(1)
            subsQueryBuilder.b = "subs"
            activity.billingClient.b(
                subsQueryBuilder.b(),
                PurchaseQueryListener(purchases, pendingQueries, activity, 0),
            )
            val inAppQueryBuilder = D.a_2(1)
            inAppQueryBuilder.b = "inapp"
            activity.billingClient.b(
                inAppQueryBuilder.b(),
                PurchaseQueryListener(purchases, pendingQueries, activity, 1),
            )
            // Subscription and in-app ids are queried separately because each product is built
            // with its own type.
            val subList = listOf<String?>("weekly_v1", "monthly_v1", "yearly_v1", "yearly_special_v1")
            val subsParamsBuilder = D.u_2()
            val iterable = subList
            val arrayList =
                ArrayList<Any?>(iterable.size)
            for (productId in iterable) {
                val productBuilder = D.g(2, false)
                productBuilder.b = productId
                productBuilder.c = "subs"
                arrayList.add(productBuilder.i())
            }
            subsParamsBuilder.b(arrayList)
            val firstQp = subsParamsBuilder.a()
            val inAppParamsBuilder = D.u_2()
            val inAppList = listOf<String?>("lifetime_v1", "lifetime_special_v1")
            val inErable = inAppList
            val inRayList =
                ArrayList<Any?>(inErable.size)
            for (inAppProductId in inErable) {
                val inAppProductBuilder = D.g(2, false)
                inAppProductBuilder.b = inAppProductId
                inAppProductBuilder.c = "inapp"
                inRayList.add(inAppProductBuilder.i())
            }
            inAppParamsBuilder.b(inRayList)
            val secondQp = inAppParamsBuilder.a()
            activity.billingClient.g(firstQp, com.google.gson.internal.b_2(activity, 11))
            activity.billingClient.g(secondQp, com.google.gson.internal.b_2(activity, 9))
            return
        }
    }

    /**
     * Starts the purchase flow for the first product and its first offer only. Any further
     * products or offers are ignored.
     */
    override fun a(billingResult: D.k, productDetailsList: ArrayList<Any?>) {
        val responseCode = billingResult.a
        val activity = activity
        if (responseCode == 0) {
            if (!productDetailsList.isEmpty()) {
                // Product details with no offer list throw here instead of launching a flow.
                val offerDetails = (productDetailsList[0] as D.q_2).h
                    ?: throw IllegalArgumentException("Required value was null.")
                val offerToken: String = (offerDetails[0] as D.p_2).a
                val productParamsBuilder = D.g(1, false)
                productParamsBuilder.u(productDetailsList[0] as D.q_2)
                // An empty token is rejected before it reaches the builder.
                if (TextUtils.isEmpty(offerToken)) {
                    throw IllegalArgumentException("offerToken can not be empty")
                }
                productParamsBuilder.c = offerToken
                val productList = G3.b_2.m(productParamsBuilder.f())
                val flowParamsBuilder = D.g(0, false)
                flowParamsBuilder.c = F1.b_2(1)
                flowParamsBuilder.b = ArrayList(productList)
                val billingFlowParams = flowParamsBuilder.g()
                val billingClient = activity.billingClient
                billingClient.f(activity, billingFlowParams)
                return
            } else {
                // An empty list with a zero result only shows a toast and starts nothing.
                Toast.makeText(activity.applicationContext, "Purchase Item not Found", 0).show()
                return
            }
        } else {
            Toast.makeText(activity.applicationContext, "Error " + billingResult.b, 0).show()
        }
    }

    companion object {
        /** Called after each purchase query; once both are done, hands the purchases on or clears the bought flag. */
        fun restorePurchases(
            pendingQueries: Ref.IntRef,
            purchases: ArrayList<Any?>,
            activity: MainActivity,
        ) {
            // Each query calls this once, so the count reaches 2 on the second call. For example,
            // if subs returns first the count is 1 and it waits; when inapp returns the count is 2
            // and it acts.
            val pendingQueries3 = ++pendingQueries.element
            if (pendingQueries3 >= 2) {
                if (!purchases.isEmpty()) {
                    activity.handlePurchases(purchases)
                } else {
                    // When neither query found a purchase, the stored bought flag is cleared.
                    activity.preferences.edit().putBoolean("isBought", false).apply()
                    Log.d("purchase", "NO ACTIVE PURCHASES FOUND")
                }
            }
        }
    }
}
