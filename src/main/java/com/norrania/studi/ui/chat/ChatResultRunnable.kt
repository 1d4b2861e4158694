package com.norrania.studi.ui.chat

import android.view.View
import android.widget.Toast

/**
 * Restores the saved chat's input after a failed call (kinds 0/1 regenerate, 2 text, 3 images) and says why.
 * The question stays in the list and in chats.db. The saved-chat twin of ChatErrorTask.
 */
class ChatResultRunnable(
    private val fragment: SavedChatFragment,
    private val error: Exception,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        fragment.sendMsgSaved.visibility = View.VISIBLE
        fragment.loadMsgSaved.visibility = View.GONE
        fragment.sendSavedBtn.apply {
            isClickable = true
            isEnabled = true
        }
        Toast.makeText(fragment.requireContext(), "Error: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
