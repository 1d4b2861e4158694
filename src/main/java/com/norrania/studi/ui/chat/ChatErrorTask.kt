package com.norrania.studi.ui.chat

import android.view.View
import android.widget.Toast

/**
 * Restores the chat's input after a failed call (kinds 0/1 regenerate, 2 text, 3 images) and says why.
 * The question stays in the list and in chats.db.
 */
class ChatErrorTask(
    private val fragment: ChatFragment,
    private val error: Exception,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        fragment.sendMsgChat.visibility = View.VISIBLE
        fragment.loadMsgChat.visibility = View.GONE
        fragment.preferences.edit().putBoolean("isLoading", false).apply()
        if (kind == 3) fragment.hasImages = false
        fragment.sendMsgBtn.apply {
            isClickable = true
            isEnabled = true
        }
        Toast.makeText(fragment.requireContext(), "Error: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}
