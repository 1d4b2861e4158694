/*
 * Robolectric tests of the subscription paywall, purchase delivery, restore and the two offer
 * dialogs. Every test starts with first launch done and ReviewAgreed set in the shared
 * preferences. Purchase state is read back from the "subs" preferences, mainly the isBought flag.
 * Billing answers are built by hand with response code 0 and passed straight to the handlers and
 * listeners.
 */
package com.norrania.studi

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.billing.BillingEventHandler
import callbacks.ChatFragmentHost
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.norrania.studi.ui.subscription.CreditFragment1
import com.norrania.studi.ui.subscription.SubscriptionActivity
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    /**
     * Declared as a getter, so each read fetches the preferences from the current application
     * context.
     */
    private val subs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("subs", Context.MODE_PRIVATE)
    /**
     * Response code 0 is the Play Billing OK code.
     */
    private val ok = BillingResult.newBuilder().setResponseCode(0).build()

    @Before
    fun returningUser() {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            .edit().putBoolean("isFirstLaunch", false).commit()
        subs.edit().putBoolean("ReviewAgreed", true).commit()
    }

    private fun paywall(): Pair<SubscriptionActivity, CreditFragment1> {
        // Builds the paywall and runs its pending main-looper work. The plan fragment must then
        // sit in subContainerView.
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.findFragmentById(R.id.subContainerView) as CreditFragment1
    }

    @Test
    fun paywallShowsThreePlansAndATapSelectsIt() {
        val (activity, fragment) = paywall()
        val plans = listOf(R.id.planWeekly, R.id.planMonthly, R.id.planYearly).map { activity.findViewById<View>(it) }
        assertTrue(plans.all { it.isShown })
        // With no price loaded, the weekly price shows the text "Check price".
        assertEquals("Check price", activity.findViewById<TextView>(R.id.textWeeklyPrice).text.toString())
        plans[0].performClick()
        // Tapping the first plan selects index 0 and marks only that plan's view as selected.
        assertEquals(0, fragment.selectedPlan)
        assertEquals(listOf(true, false, false), plans.map { it.isSelected })
    }

    @Test
    fun continueWithBillingUnavailableBuysNothing() {
        val (activity, _) = paywall()
        // Billing is not available here, so Continue must neither mark a purchase nor start
        // another activity.
        activity.findViewById<View>(R.id.buttonContinue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(subs.getBoolean("isBought", false))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun deliveredPurchaseIsBoughtOnceAcknowledgedAndLeavesThePaywall() {
        val (activity, fragment) = paywall()
        // A weekly_v1 purchase in state 0 that is not yet acknowledged.
        val purchase = Purchase(
            """{"orderId":"GPA.1","packageName":"com.norrania.studi","productId":"weekly_v1","purchaseTime":1,""" +
                """"purchaseState":0,"purchaseToken":"token-1","acknowledged":false}""",
            "signature",
        )
        val handler = BillingEventHandler(fragment)
        handler.onPurchasesUpdated(ok, listOf(purchase))
        shadowOf(Looper.getMainLooper()).idle()
        // Delivering the purchase alone does not set isBought.
        assertFalse(subs.getBoolean("isBought", false))

        // The store's answer to the acknowledgement
        handler.onAcknowledgePurchaseResponse(ok)
        // Only the acknowledgement response sets isBought and starts MainActivity.
        assertTrue(subs.getBoolean("isBought", false))
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun restoreWithNoPurchasesClearsIsBought() {
        subs.edit().putBoolean("isBought", true).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val purchases = ArrayList<Purchase>()
        val pending = Ref.IntRef()
        // Both listeners share the purchases list and the pending counter. With an empty answer,
        // the one built with 0 leaves isBought true and the one built with 1 clears it.
        PurchaseQueryListener(purchases, pending, activity, 0).onQueryPurchasesResponse(ok, mutableListOf())
        assertTrue(subs.getBoolean("isBought", false))
        PurchaseQueryListener(purchases, pending, activity, 1).onQueryPurchasesResponse(ok, mutableListOf())
        assertFalse(subs.getBoolean("isBought", false))
    }

    @Test
    fun yearlyOfferShowsTheSavedPricesAtLaunchAndContinueBuysNothingHere() {
        // The stored yearly special price is what the launch dialog shows as the discounted price.
        subs.edit().putString("SavedPriceYearlySpecial", "19.99").commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val offer = ShadowDialog.getLatestDialog()
        assertTrue(offer.isShowing)
        assertEquals("Check price", offer.findViewById<TextView>(R.id.textOldPrice).text.toString())
        assertEquals("19.99", offer.findViewById<TextView>(R.id.textDiscountPrice).text.toString())
        // Continue in this dialog only closes it. isBought stays false.
        offer.findViewById<View>(R.id.buttonContinue).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(offer.isShowing)
        assertFalse(subs.getBoolean("isBought", false))
    }

    @Test
    fun subscribeDialogOpensThePaywallAndHidesWatchAdWithoutAnAd() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clears any loaded ad so the dialog is shown with nothing to watch.
        activity.rewardedAd = null // no ad loaded
        val dialog = SubscribeDialog(activity, activity)
        dialog.show()
        // With no rewarded ad, the watch-ad button is GONE.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.buttonWatchAd).visibility)
        dialog.findViewById<View>(R.id.buttonContinue).performClick()
        // Continue opens SubscriptionActivity and closes the dialog.
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rewardGrantsCreditsAndRunsThePendingAction() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val actions = ArrayList<String>()
        activity.chatFragmentHost = object : ChatFragmentHost {
            override fun onAction(action: String) { actions.add(action) }
        }
        // The stored action and the credit amount are what the reward step consumes.
        subs.edit().putString("action", "OPEN_CAMERA").putInt("addCreditQ", 2).commit()
        // Lets the rewarded ad finish loading before it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle()
        val loaded = activity.rewardedAd!!
        val dialog = SubscribeDialog(activity, activity)
        dialog.show()
        dialog.findViewById<View>(R.id.buttonWatchAd).performClick()
        // Watching the ad passes the stored action to the host once, adds the two stored credits
        // to CreditPrefs and removes the action key.
        assertEquals(listOf("OPEN_CAMERA"), actions)
        assertEquals(2, activity.getSharedPreferences("CreditPrefs", Context.MODE_PRIVATE).getInt("credits", 0))
        assertFalse(subs.contains("action"))
        // The next ad loads after one was shown
        shadowOf(Looper.getMainLooper()).idle()
        // After one ad is shown, another load replaces it with a different instance.
        assertTrue(activity.rewardedAd != null && activity.rewardedAd !== loaded)
    }
}
