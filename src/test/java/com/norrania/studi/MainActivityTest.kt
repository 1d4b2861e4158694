/*
 * Checks how MainActivity starts based on the "isFirstLaunch" flag in MyPrefs. With the flag
 * false, the tab pager and bottom bar show and a bar tap switches pages. With no flag written, the
 * app starts onboarding and finishes itself.
 */
package com.norrania.studi

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun prefs(name: String) =
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(name, Context.MODE_PRIVATE)

    @Test
    fun returningUserSeesTabsAndTheBottomBarSwitchesThem() {
        prefs("MyPrefs").edit().putBoolean("isFirstLaunch", false).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        // Four tab pages, starting on the first.
        assertEquals(4, pager.adapter!!.itemCount)
        assertEquals(0, pager.currentItem)

        assertTrue(activity.findViewById<android.view.View>(R.id.explore).performClick())
        shadowOf(Looper.getMainLooper()).idle()
        // The explore item maps to page index 2, and the bar's selection follows the tap.
        assertEquals(2, pager.currentItem)
        assertEquals(R.id.explore, bottomNav.selectedItemId)
    }

    @Test
    fun firstLaunchGoesToOnboarding() {
        // No flag is written here, so the assertions show that a missing flag counts as a first
        // launch.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.norrania.studi.ui.onBoarding.OnBoardingActivity", started.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
