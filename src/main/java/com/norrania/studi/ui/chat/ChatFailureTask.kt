package com.norrania.studi.ui.chat

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/** Scrolls the chat to its newest message when messages are added or the list is refreshed. */
class ChatFailureTask(
    private val scrollView: NestedScrollView,
    private val fragment: ChatFragment
) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() = scrollDown()

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = scrollDown()

    private fun scrollDown() {
        scrollView.post {
            if (fragment.isAdded) scrollView.fullScroll(View.FOCUS_DOWN)
        }
    }
}
