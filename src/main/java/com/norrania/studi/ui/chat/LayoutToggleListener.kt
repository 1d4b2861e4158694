package com.norrania.studi.ui.chat

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** Shows (kinds 0 and 2) or hides (kinds 1 and 3) a chat screen's drawer layout. */
class LayoutToggleListener(
    private val layout: ConstraintLayout,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        layout.visibility = if (kind == 0 || kind == 2) View.VISIBLE else View.GONE
    }
}
