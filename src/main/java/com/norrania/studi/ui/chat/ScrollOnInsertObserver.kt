package com.norrania.studi.ui.chat

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/** Scrolls the saved chat to its newest message when messages are added. The twin of ChatFailureTask. */
class ScrollOnInsertObserver(
    private val scrollView: NestedScrollView,
    private val fragment: SavedChatFragment
) : RecyclerView.AdapterDataObserver() {

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        scrollView.post {
            if (fragment.isAdded) scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }
}
