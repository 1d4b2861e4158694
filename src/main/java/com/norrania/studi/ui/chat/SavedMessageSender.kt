package com.norrania.studi.ui.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.data.Messages
import java.util.Random

/**
 * Shows and stores the model's reply in the saved chat (kinds 0/1 regenerate, 2 text, 3 images), then makes the
 * send button usable again. The saved-chat twin of MessageSendTask.
 */
class SavedMessageSender(
    private val fragment: SavedChatFragment,
    private val text: String,
    private val messages: ArrayList<Messages>,
    private val recycler: RecyclerView,
    private val kind: Int
) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        fragment.sendMsgSaved.visibility = View.VISIBLE
        fragment.loadMsgSaved.visibility = View.GONE

        val reply = Messages(Random().nextLong(), fragment.chat.id, text, null, null, isSentByUser = false, isHidden = false, isTextHidden = false)
        messages.add(reply)
        fragment.dbHelper.insertMessage(fragment.chat.id, reply.text, null, null, isSentByUser = false, isHidden = false, isTextHidden = false)
        recycler.adapter?.notifyItemInserted(messages.size - 1)

        fragment.sendSavedBtn.apply {
            isClickable = true
            isEnabled = true
        }
    }
}
