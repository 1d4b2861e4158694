package com.norrania.studi.ui.chat

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Enables a chat's send button while the input holds text and no reply is awaited:
 * kind 0 the chat (ChatFragment), kind 1 the saved chat (SavedChatFragment).
 */
class SendButtonWatcher(
    private val kind: Int,
    private val fragment: Fragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val (button, loading) = if (kind == 1) {
            (fragment as SavedChatFragment).let { it.sendSavedBtn to it.loadMsgSaved }
        } else {
            (fragment as ChatFragment).let { it.sendMsgBtn to it.loadMsgChat }
        }
        val ready = !s.isNullOrBlank() && loading.visibility != View.VISIBLE
        button.apply {
            alpha = if (ready) 1f else 0.5f
            isClickable = ready
            isEnabled = ready
        }
    }
}
