/*
 * Sets up a full-screen onboarding screen whose pages are swiped in a ViewPager2. onCreate lays
 * the content out behind transparent system bars and hides the action bar. It then reads the
 * stored purchase flag and gives a FragmentPageAdapter either a three-page or a seven-page
 * fragment list. The pager is looked up only after setContentView, since it comes from the
 * inflated layout.
 */
package com.norrania.studi.ui.onBoarding

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.onboarding.OnboardingPage1Fragment
import app.onboarding.OnboardingPage2Fragment
import app.onboarding.OnboardingPage3Fragment
import app.onboarding.OnboardingPage4Fragment
import app.onboarding.OnboardingPage5Fragment
import app.onboarding.OnboardingPage6Fragment
import app.onboarding.OnboardingPage7Fragment
import com.norrania.studi.R
import com.norrania.studi.adapter.FragmentPageAdapter
import startup.AppInitializer
import databinding.OnBoardingBinding

class OnBoardingActivity : AppCompatActivity() {
    lateinit var binding: OnBoardingBinding
    lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OnBoardingBinding.inflate(layoutInflater)
        // These layout flags, together with FLAG_LAYOUT_NO_LIMITS, let the content extend under
        // the status and navigation bars, and the transparent bar colours below make that content
        // visible there.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        setContentView(binding.root)
        // This is found through the activity rather than the binding, so it works only once
        // binding.root has been set as the content view.
        viewPager = findViewById(R.id.viewPager)
        supportActionBar?.hide()

        // A missing "isBought" key reads as false, so a fresh install counts as not bought.
        val prefs = getSharedPreferences("subs", MODE_PRIVATE)
        val isBought = prefs.getBoolean("isBought", false)
        AppInitializer.initialize()
        var isEU = false
        // This is true when the purchase flag is set or isEU is false, and either case selects the
        // three-page list.
        val view = isBought || !isEU
        if (view) {
            val fragments = arrayListOf<Fragment>(
                OnboardingPage1Fragment(),
                OnboardingPage2Fragment(),
                OnboardingPage3Fragment(),
            )
            val adapter = FragmentPageAdapter(
                fragments, supportFragmentManager, lifecycle
            )
            viewPager.adapter = adapter

        }
        else {
            val fragments = arrayListOf<Fragment>(
                OnboardingPage1Fragment(),
                OnboardingPage2Fragment(),
                OnboardingPage3Fragment(),
                OnboardingPage4Fragment(),
                OnboardingPage5Fragment(),
                OnboardingPage6Fragment(),
                OnboardingPage7Fragment(),
            )

            val adapter = FragmentPageAdapter(
                fragments, supportFragmentManager, lifecycle
            )
            viewPager.adapter = adapter
        }
    }
}
