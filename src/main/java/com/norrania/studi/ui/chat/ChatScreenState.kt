package com.norrania.studi.ui.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.MainActivity
import com.norrania.studi.R
import com.norrania.studi.data.Messages

/**
 * What the saved chat's message actions work on: regenerate a reply (through the fragment, with the credit gate of
 * its send button), copy a message (with the copied banner in [view]) and share it. The saved-chat twin of
 * ChatController and MessageActionListener 0-2.
 */
class ChatScreenState(
    val messages: ArrayList<Messages>,
    val fragment: SavedChatFragment,
    val userCredits: Int,
    val recyclerView: RecyclerView,
    val view: View
) {

    /** Asks again for the question before [reply]. */
    fun regenerate(reply: Messages) {
        val index = messages.indexOf(reply) - 1
        if (index < 0) return
        val question = messages[index]
        if (!MainActivity.isInternetAvailable(fragment.requireContext())) {
            fragment.showInternetDialog()
            return
        }
        // The same gate as the send button: a credit is spent, or a subscription is needed.
        if (userCredits != 0) {
            fragment.creditManager.deductCredit(1)
        } else if (!fragment.preferences.getBoolean("isBought", false)) {
            fragment.showAddCreditDialog()
            return
        }
        fragment.sendSavedBtn.isClickable = false
        fragment.sendSavedBtn.isEnabled = false
        fragment.sendMsgSaved.visibility = View.GONE
        fragment.loadMsgSaved.visibility = View.VISIBLE
        fragment.showLoading()
        fragment.regen(messages, recyclerView, question, question.imagePath != null || question.imagePath2 != null)
    }

    fun copy(message: Messages) {
        val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        clipboard?.setPrimaryClip(ClipData.newPlainText("message", message.text))
        val copyLayout = view.findViewById<LinearLayout>(R.id.copyLayout)
        copyLayout.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({ copyLayout.visibility = View.GONE }, 2000)
    }

    fun share(message: Messages) {
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message.text)
        fragment.startActivity(Intent.createChooser(intent, "Share"))
    }
}
