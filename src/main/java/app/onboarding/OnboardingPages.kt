/*
 * Builds the onboarding pages from one fragment class that fills a title and text from string
 * resources and wires its Next button. The seven subclasses each fix a step index and a string
 * pair, so every page class can be made without arguments. Whether Next moves on or finishes is
 * decided once, when the view is created, by comparing the step with the pager adapter's item
 * count.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norrania.studi.R
import com.norrania.studi.ui.onBoarding.OnBoardingActivity

/**
 * One onboarding page: its title and text, a picture and Next. Next moves the pager one page on
 * (PageNavigationListener step = this page's index); on the last page of the flow shown it finishes
 * onboarding (ClickActionListener kind 0).
 */
open class OnboardingPageFragment(private val step: Int, private val title: Int, private val text: Int) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_page, container, false)
        view.findViewById<TextView>(R.id.onboardingTitle).setText(title)
        view.findViewById<TextView>(R.id.onboardingText).setText(text)
        val pager = (requireActivity() as OnBoardingActivity).viewPager
        // With no adapter the count reads 0, so the last index is -1 and no page finishes; with
        // seven pages only step 6 does, as 6 == 7 - 1.
        val isLast = step == (pager.adapter?.itemCount ?: 0) - 1
        view.findViewById<TextView>(R.id.buttonNext).setOnClickListener(
            if (isLast) ClickActionListener(this, 0) else PageNavigationListener(pager, step)
        )
        return view
    }
}

class OnboardingPage1Fragment : OnboardingPageFragment(0, R.string.onboarding_title_1, R.string.onboarding_text_1)
class OnboardingPage2Fragment : OnboardingPageFragment(1, R.string.onboarding_title_2, R.string.onboarding_text_2)
class OnboardingPage3Fragment : OnboardingPageFragment(2, R.string.onboarding_title_3, R.string.onboarding_text_3)
class OnboardingPage4Fragment : OnboardingPageFragment(3, R.string.onboarding_title_4, R.string.onboarding_text_4)
class OnboardingPage5Fragment : OnboardingPageFragment(4, R.string.onboarding_title_5, R.string.onboarding_text_5)
class OnboardingPage6Fragment : OnboardingPageFragment(5, R.string.onboarding_title_6, R.string.onboarding_text_6)
class OnboardingPage7Fragment : OnboardingPageFragment(6, R.string.onboarding_title_7, R.string.onboarding_text_7)
