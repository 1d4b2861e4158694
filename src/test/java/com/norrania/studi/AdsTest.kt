/*
 * Robolectric tests of the Home screen's banner and ad-revenue reporting. openHome writes the
 * first-launch and purchase flags before it builds MainActivity, then returns the one
 * HomeFragment. A banner load counts as requested when the AppLovin log carries a MediationService
 * line with that banner's ad unit id. RecordingAnalytics replaces FirebaseAnalytics.logEvent, so
 * every logged event ends up in one shared list.
 */
package com.norrania.studi

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrania.studi.ui.home.HomeFragment
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog

/** Records the events the app logs (the real library drops them here: no measurement service). */
@Implements(FirebaseAnalytics::class)
class RecordingAnalytics {
    /**
     * Robolectric calls this in place of FirebaseAnalytics.logEvent for classes in the
     * instrumented analytics package.
     */
    @Implementation
    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        /**
         * The list is shared by every test in the JVM, so a test clears it before it reads it.
         */
        val events = mutableListOf<Pair<String, Bundle?>>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.google.firebase.analytics"], shadows = [RecordingAnalytics::class])
class AdsTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun openHome(bought: Boolean): HomeFragment {
        // isFirstLaunch is set to false for every visit, and the isBought value passed in decides
        // whether the user counts as a buyer.
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("isFirstLaunch", false).commit()
        context.getSharedPreferences("subs", Context.MODE_PRIVATE).edit().putBoolean("isBought", bought).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    /** True when MAX's mediation service was asked for this banner's ad unit. */
    private fun bannerLoadRequested(banner: MaxAdView) = ShadowLog.getLogsForTag("AppLovinSdk")
        .any { it.msg.contains("[MediationService]") && it.msg.contains(banner.adUnitId) }

    @Test
    fun consentNotRequiredGoesOnToTheBannerLoadAndIsAskedOnce() {
        // Resets the shared flag so this test's first visit has to go through consent handling.
        RemoteConfigStore.consentHandled = false
        val banner = openHome(bought = false).requireView().findViewById<MaxAdView>(R.id.applovin_banner_ad)
        assertTrue(bannerLoadRequested(banner))
        // The first visit has to both mark consent handled and go on to request the banner.
        assertTrue(RemoteConfigStore.consentHandled)
        // The next visit loads the banner without a consent request
        ShadowLog.clear()
        val again = openHome(bought = false)
        assertTrue(bannerLoadRequested(again.requireView().findViewById(R.id.applovin_banner_ad)))
        // On the second visit the fragment's consentInfo field, read by reflection, stays null.
        // This shows consent was not requested again.
        assertEquals(null, HomeFragment::class.java.getDeclaredField("consentInfo").apply { isAccessible = true }.get(again))
    }

    @Test
    fun boughtUserGetsNoBanner() {
        val banner = openHome(bought = true).requireView().findViewById<MaxAdView>(R.id.applovin_banner_ad)
        // A buyer's banner is hidden and never asked for an ad.
        assertEquals(View.GONE, banner.visibility)
        assertFalse(bannerLoadRequested(banner))
    }

    @Test
    fun revenueIsLoggedAsAdImpressionWithValueAndCurrency() {
        val home = openHome(bought = false)
        // A dynamic proxy stands for MaxAd. Only the four getters listed return values, and every
        // other method returns null.
        val ad = Proxy.newProxyInstance(MaxAd::class.java.classLoader, arrayOf(MaxAd::class.java)) { _, method, _ ->
            when (method.name) {
                "getRevenue" -> 0.25
                "getFormat" -> MaxAdFormat.BANNER
                "getAdUnitId" -> "banner-unit"
                "getNetworkName" -> "AppLovin"
                else -> null
            }
        } as MaxAd
        RecordingAnalytics.events.clear()
        // Called directly, with no ad load. Exactly one event has to follow.
        home.onAdRevenuePaid(ad)
        val (name, params) = RecordingAnalytics.events.single()
        assertEquals("ad_impression", name)
        assertEquals(0.25, params!!.getDouble("value"), 0.0)
        // The currency is checked as "USD" even though the proxied ad supplies none.
        assertEquals("USD", params.getString("currency"))
        assertEquals("banner-unit", params.getString("ad_unit_id"))
    }
}
