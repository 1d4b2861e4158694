/*
 * Moves a ViewPager2 to a fixed page when clicked. Each listener is built with a pager and a step.
 * onClick maps steps 0 to 4 to page step + 1 and sends any other step to page 6. A null pager
 * makes the click do nothing.
 */
package app.onboarding;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class PageNavigationListener implements View.OnClickListener {
    /**
     * For example, step 2 selects page 3. Step 9 falls to the default and selects page 6, and so
     * does any negative step.
     */
    public final int step;

    public PageNavigationListener(ViewPager2 viewPager, int step) {
        this.step = step;
        this.pager = viewPager;
    }
    @Override
    public final void onClick(View view) {
        switch (this.step) {
            case 0: {
                ViewPager2 viewPager = this.pager;
                if (viewPager != null) {
                    // The one-argument setCurrentItem scrolls smoothly to the target page.
                    viewPager.setCurrentItem(1);
                }
                break;
            }
            case 1: {
                ViewPager2 viewPager = this.pager;
                if (viewPager != null) {
                    viewPager.setCurrentItem(2);
                }
                break;
            }
            case 2: {
                ViewPager2 viewPager = this.pager;
                if (viewPager != null) {
                    viewPager.setCurrentItem(3);
                }
                break;
            }
            case 3: {
                ViewPager2 viewPager = this.pager;
                if (viewPager != null) {
                    viewPager.setCurrentItem(4);
                }
                break;
            }
            case 4: {
                ViewPager2 viewPager = this.pager;
                if (viewPager != null) {
                    viewPager.setCurrentItem(5);
                }
                break;
            }

            // Page 6 is the highest index any step reaches.
            default: {
                ViewPager2 viewPager = this.pager;
                if (viewPager != null) {
                    viewPager.setCurrentItem(6);
                }
                break;
            }


        }
    }

    /**
     * Assigned only in the constructor and possibly null, which every branch checks before use.
     */
    public final ViewPager2 pager;


}
