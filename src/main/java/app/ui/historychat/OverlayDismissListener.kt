/*
 * A click listener that hides a panel together with the fragment's shared overlay. Mode 0 does
 * this only while the overlay is visible. Mode 1 and any other value always hide both views.
 */
package app.ui.historychat

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.norrania.studi.ui.history.HistoryChatFragment

class OverlayDismissListener(
    val fragment: HistoryChatFragment,
    val layout: ConstraintLayout,
    val mode: Int
) : View.OnClickListener {
    
    /**
     * A shorthand for mode 1 that takes the layout before the fragment.
     */
    constructor(
        layout: ConstraintLayout,
        fragment: HistoryChatFragment
    ) : this(fragment, layout, 1)

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // Only hides the panel when the overlay is currently shown
                val isOverlayVisible = fragment.overlayer.visibility == View.VISIBLE
                if (isOverlayVisible) {
                    fragment.overlayer.visibility = View.GONE
                    layout.visibility = View.GONE
                }
            }
            // Mode 1 and the else branch differ only in the order in which the two views are
            // hidden.
            1 -> {
                layout.visibility = View.GONE
                fragment.overlayer.visibility = View.GONE
            }
            else -> {
                fragment.overlayer.visibility = View.GONE
                layout.visibility = View.GONE
            }
        }
    }
}
