package com.norrania.studi.ui.chat

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/** Enables the chat's send button while the input holds text and no reply is awaited. */
class SendButtonWatcher(
    private val kind: Int,
    private val fragment: ChatFragment
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val ready = !s.isNullOrBlank() && fragment.loadMsgChat.visibility != View.VISIBLE
        fragment.sendMsgBtn.apply {
            alpha = if (ready) 1f else 0.5f
            isClickable = ready
            isEnabled = ready
        }
    }
}
