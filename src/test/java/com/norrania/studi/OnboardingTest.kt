/*
 * Drives OnBoardingActivity's ViewPager2. Page views are looked up by the fragment tags the pager
 * gives them. Next on the first page moves forward one page. Next on the last page starts
 * SubscriptionActivity, finishes onboarding and records in MyPrefs that the first launch is over.
 */
package com.norrania.studi

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.norrania.studi.ui.onBoarding.OnBoardingActivity
import com.norrania.studi.ui.subscription.SubscriptionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * FragmentStateAdapter tags each page fragment "f" plus its item id, which is the position by
     * default, so "f2" is the third page; !! fails if that page was never created.
     */
    private fun page(activity: OnBoardingActivity, index: Int) =
        activity.supportFragmentManager.findFragmentByTag("f$index")!!.requireView()

    @Test
    fun firstPageNextMovesToPageTwo() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        // Lets the pager create its page fragments before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, activity.viewPager.currentItem)
        assertEquals(activity.getString(R.string.onboarding_title_1), page(activity, 0).findViewById<TextView>(R.id.onboardingTitle).text)
        page(activity, 0).findViewById<TextView>(R.id.buttonNext).performClick()
        assertEquals(1, activity.viewPager.currentItem)
    }

    @Test
    fun lastPageFinishesOnThePaywall() {
        val activity = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        // Jumps straight to page index 2, the last page, without animation; the idle below creates
        // its fragment.
        activity.viewPager.setCurrentItem(2, false)
        shadowOf(Looper.getMainLooper()).idle()
        page(activity, 2).findViewById<TextView>(R.id.buttonNext).performClick()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // The default is true, so reading false proves the flag was written as false.
        assertFalse(prefs.getBoolean("isFirstLaunch", true))
    }
}
