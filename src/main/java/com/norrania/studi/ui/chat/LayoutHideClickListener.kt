package com.norrania.studi.ui.chat

import android.view.View
import android.widget.LinearLayout

/**
 * Hides the layout on click. Kind 2 is the history screen's delete banner, the only kind in use.
 */
class LayoutHideClickListener(
    private val layout: LinearLayout,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        layout.visibility = View.GONE
    }
}
