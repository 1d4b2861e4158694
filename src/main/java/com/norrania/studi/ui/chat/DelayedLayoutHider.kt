package com.norrania.studi.ui.chat

import android.view.View
import android.widget.LinearLayout

/**
 * Hides the layout when run (posted with a delay). Kind 2 is the history screen's delete banner, the only kind in
 * use.
 */
class DelayedLayoutHider(
    private val layout: LinearLayout,
    private val kind: Int
) : Runnable {
    override fun run() {
        layout.visibility = View.GONE
    }
}
