/*
 * Dismisses the Explore prompt overlay and rewinds the step counter so the next prompt flow starts
 * from the first field; pendingItems is left as it is. Actions 0 and 2, and any code other than 1
 * or 3, run identical steps.
 */
package app.explore.clicks

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.norrania.studi.ui.explore.ExploreFragment

/**
 * Closes an Explore prompt step overlay. Every action hides the layout and the overlayer and resets
 * step. Actions 1 and 3 skip hideKeyboard, and only action 1 clears pendingImage.
 */
class OverlayDismissListener(
    private val fragment: ExploreFragment,
    private val layout: ConstraintLayout,
    private val action: Int
) :
    View.OnClickListener {

    /**
     * Only reorders parameters, letting callers pass the layout first.
     */
    constructor(layout: ConstraintLayout, fragment: ExploreFragment, action: Int) :
            this(fragment, layout, action)

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                fragment.hideKeyboard()
                layout.visibility = View.GONE
                // Resetting step makes the next stored answer go to index 0 of pendingItems.
                fragment.step = 0
                fragment.overlayer.visibility = View.GONE
            }

            1 -> {
                layout.visibility = View.GONE
                // Clearing pendingImage here means a later flow opens chat with false unless
                // PromptClickListener sets it again.
                fragment.pendingImage = false
                fragment.step = 0
                fragment.overlayer.visibility = View.GONE
            }

            2 -> {
                fragment.hideKeyboard()
                layout.visibility = View.GONE
                fragment.step = 0
                fragment.overlayer.visibility = View.GONE
            }

            3 -> {
                layout.visibility = View.GONE
                fragment.step = 0
                fragment.overlayer.visibility = View.GONE
            }

            else -> {
                fragment.hideKeyboard()
                layout.visibility = View.GONE
                fragment.step = 0
                fragment.overlayer.visibility = View.GONE
            }
        }
    }
}
