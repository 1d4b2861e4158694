/*
 * The paywall builds a BillingClient whose purchase, connection, acknowledgement and
 * product-details callbacks all go to a single BillingEventHandler. The connection is closed in
 * onDestroy. Plan rows and the Continue button get PlanClickListener kinds 1-3 and 0.
 * selectedPlan, an index from 0 to 2, drives both the row highlight and the info text. The price
 * fields start empty and are displayed by updatePriceTexts only once pricesLoaded is true.
 * launchPurchase queries a subscription's details asynchronously, and handlePurchases either
 * records or acknowledges each completed purchase.
 */
package com.norrania.studi.ui.subscription

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.billing.BillingEventHandler
import app.billing.PlanClickListener
import app.onboarding.ClickActionListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.norrania.studi.R

/** The paywall: weekly, monthly and yearly plans with their store prices; Continue buys the selected plan. */
class CreditFragment1 : Fragment() {
    /**
     * An empty price counts as unknown, and updatePriceTexts shows check_price in its place.
     */
    @JvmField var weeklyPrice = ""
    @JvmField var monthlyPrice = ""
    @JvmField var yearlyPrice = ""
    @JvmField var pricesLoaded = false
    // 0 weekly, 1 monthly, 2 yearly
    @JvmField var selectedPlan = 2
    /**
     * An editor for the "subs" preferences, created in onCreateView; handlePurchases writes
     * isBought through it.
     */
    lateinit var prefsEditor: SharedPreferences.Editor
    lateinit var billingClient: BillingClient
    private lateinit var billingEventHandler: BillingEventHandler
    private lateinit var planViews: List<View>
    private lateinit var priceViews: List<TextView>
    private lateinit var textPlanInfo: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_credit, container, false)
        prefsEditor = requireContext().getSharedPreferences("subs", Context.MODE_PRIVATE).edit()
        billingEventHandler = BillingEventHandler(this)
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(billingEventHandler)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient.startConnection(billingEventHandler)

        // List order is significant: an index into these lists is the plan number, matching
        // selectedPlan and the price order in updatePriceTexts.
        planViews = listOf(R.id.planWeekly, R.id.planMonthly, R.id.planYearly).map { view.findViewById(it) }
        priceViews = listOf(R.id.textWeeklyPrice, R.id.textMonthlyPrice, R.id.textYearlyPrice).map { view.findViewById(it) }
        textPlanInfo = view.findViewById(R.id.textPlanInfo)
        // The listener kinds are offset by one: the rows get 1 to 3 and Continue gets 0.
        planViews.forEachIndexed { index, plan -> plan.setOnClickListener(PlanClickListener(this, index + 1)) }
        view.findViewById<View>(R.id.buttonContinue).setOnClickListener(PlanClickListener(this, 0))
        view.findViewById<View>(R.id.closeButton).setOnClickListener(ClickActionListener(this, 1))
        // Run once here so the rows show the fallback prices and the default selection before any
        // store data arrives.
        updatePriceTexts()
        updatePlanSelection()
        updateStaticTexts()
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Guarded because billingClient is lateinit and stays unset if onCreateView never ran.
        if (::billingClient.isInitialized) billingClient.endConnection()
    }

    /** The store's prices once loaded, else the fallback. */
    fun updatePriceTexts() {
        val prices = listOf(weeklyPrice, monthlyPrice, yearlyPrice)
        // For example, with pricesLoaded true and monthlyPrice empty, only the monthly row shows
        // check_price.
        priceViews.forEachIndexed { index, text ->
            text.text = if (pricesLoaded && prices[index].isNotEmpty()) prices[index] else getString(R.string.check_price)
        }
    }

    fun updatePlanSelection() {
        planViews.forEachIndexed { index, plan -> plan.isSelected = index == selectedPlan }
    }

    fun updateStaticTexts() {
        textPlanInfo.setText(
            when (selectedPlan) {
                0 -> R.string.plan_info_weekly
                1 -> R.string.plan_info_monthly
                else -> R.string.plan_info_yearly
            }
        )
    }

    /** Acknowledges new purchases (BillingEventHandler then records isBought); acknowledged ones are bought already. */
    fun handlePurchases(purchases: List<Purchase>?) {
        // A null list ends the call at once; an empty list does nothing.
        for (purchase in purchases ?: return) {
            // Pending purchases, and any other state that is not PURCHASED, are skipped.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            if (purchase.isAcknowledged) {
                // apply() writes in the background. A purchase seen again simply rewrites true.
                prefsEditor.putBoolean("isBought", true).apply()
            } else {
                billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build(),
                    billingEventHandler,
                )
            }
        }
    }

    companion object {
        /** Queries the plan's details; BillingEventHandler launches the purchase flow with them. */
        @JvmStatic
        fun launchPurchase(fragment: CreditFragment1, productId: String) {
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            // Returns at once, and the handler receives the details later. It needs billingClient
            // to be set, so onCreateView must already have run on this fragment.
            fragment.billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build(),
                fragment.billingEventHandler,
            )
        }
    }
}
