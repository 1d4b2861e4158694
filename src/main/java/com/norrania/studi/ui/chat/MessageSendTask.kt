/*
 * Adds a message with the given text to the current chat, both in the in-memory list and in the
 * database, then refreshes the list and re-enables the send button. The four action codes share
 * these steps and differ only in extras. Every code swaps the loading indicator back to the send
 * indicator. Every code except 2 clears the isLoading preference, only the default code resets
 * hasImages, and codes 2 and default call updateChatTitle. Each branch does nothing once the
 * fragment is no longer added.
 */
package com.norrania.studi.ui.chat

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.data.Messages
import java.util.Random

class MessageSendTask(
    private val fragment: ChatFragment,
    private val text: String,
    private val messages: ArrayList<Messages>,
    private val recycler: RecyclerView,
    private val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> if (fragment.isAdded) {
                // The random id is kept only on the in-memory copy, because insertMessage is not
                // given it.
                val messageId = Random().nextLong()
                fragment.sendMsgChat.visibility = View.VISIBLE
                fragment.loadMsgChat.visibility = View.GONE
                // Clearing isLoading marks the pending request as finished for any code that reads
                // this preference.
                fragment.preferences.edit().putBoolean("isLoading", false).apply()

                val chatMessage = Messages(messageId, fragment.chatId, text, null, null, false, false, false)

                messages.add(chatMessage)
                // The list and the database get the same text and flags, which keeps the two in
                // step.
                fragment.dbHelper.insertMessage(fragment.chatId, chatMessage.text, null, null, false, false, false)

                // notifyDataSetChanged redraws every row, because the adapter is not told which
                // position changed.
                recycler.adapter?.notifyDataSetChanged()
                fragment.sendMsgBtn.apply {
                    isClickable = true
                    isEnabled = true
                }
            }
            1 -> if (fragment.isAdded) {
                val messageId = Random().nextLong()
                fragment.preferences.edit().putBoolean("isLoading", false).apply()

                val chatMessage = Messages(messageId, fragment.chatId, text, null, null, false, false, false)

                messages.add(chatMessage)
                fragment.dbHelper.insertMessage(fragment.chatId, chatMessage.text, null, null, false, false, false)

                recycler.adapter?.notifyDataSetChanged()
                fragment.sendMsgChat.visibility = View.VISIBLE
                fragment.loadMsgChat.visibility = View.GONE
                fragment.sendMsgBtn.apply {
                    isClickable = true
                    isEnabled = true
                }
            }
            // Code 2 leaves isLoading as it is, unlike the other three codes.
            2 -> if (fragment.isAdded) {
                val messageId = Random().nextLong()
                fragment.sendMsgChat.visibility = View.VISIBLE
                fragment.loadMsgChat.visibility = View.GONE

                val chatMessage = Messages(messageId, fragment.chatId, text, null, null, false, false, false)

                messages.add(chatMessage)
                fragment.dbHelper.insertMessage(fragment.chatId, chatMessage.text, null, null, false, false, false)

                recycler.adapter?.notifyDataSetChanged()
                fragment.sendMsgBtn.apply {
                    isClickable = true
                    isEnabled = true
                }
                // The title is updated after the message is appended, so it sees the full list.
                fragment.updateChatTitle(messages)
            }
            else -> if (fragment.isAdded) {
                val messageId = Random().nextLong()
                fragment.sendMsgChat.visibility = View.VISIBLE
                fragment.loadMsgChat.visibility = View.GONE
                fragment.preferences.edit().putBoolean("isLoading", false).apply()

                val chatMessage = Messages(messageId, fragment.chatId, text, null, null, false, false, false)

                // Only this branch resets hasImages, before the message is stored.
                fragment.hasImages = false

                messages.add(chatMessage)
                fragment.dbHelper.insertMessage(fragment.chatId, chatMessage.text, null, null, false, false, false)

                recycler.adapter?.notifyDataSetChanged()
                fragment.sendMsgBtn.apply {
                    isClickable = true
                    isEnabled = true
                }
                fragment.updateChatTitle(messages)
            }
        }
    }
}
