package app.ads

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.norrania.studi.ui.home.HomeFragment

/**
 * Closes a home-screen prompt overlay. Every action hides the layout and the overlayer and resets
 * selectedPosition. Actions 1 and 3 skip hideKeyboard, and only action 1 clears pendingImage.
 */
class HomeOverlayListener(
    private val fragment: HomeFragment,
    private val layout: ConstraintLayout,
    private val action: Int
) :
    View.OnClickListener {

    /**
     * Same as the primary constructor, with the first two arguments in swapped order.
     */
    constructor(layout: ConstraintLayout, fragment: HomeFragment, action: Int) :
            this(fragment, layout, action)

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                fragment.hideKeyboard()
                layout.visibility = View.GONE
                // Resetting to 0 makes the next prompt flow collect its inputs from slot 0 again.
                fragment.selectedPosition = 0
                fragment.overlayer.visibility = View.GONE
            }

            1 -> {
                layout.visibility = View.GONE
                fragment.pendingImage = false
                fragment.selectedPosition = 0
                fragment.overlayer.visibility = View.GONE
            }

            2 -> {
                fragment.hideKeyboard()
                layout.visibility = View.GONE
                fragment.selectedPosition = 0
                fragment.overlayer.visibility = View.GONE
            }

            3 -> {
                layout.visibility = View.GONE
                fragment.selectedPosition = 0
                fragment.overlayer.visibility = View.GONE
            }

            else -> {
                fragment.hideKeyboard()
                layout.visibility = View.GONE
                fragment.selectedPosition = 0
                fragment.overlayer.visibility = View.GONE
            }
        }
    }
}
