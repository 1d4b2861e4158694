/*
 * Binds each saved message to an item_message row. ChatMessageAdapter.bindRow does the shared row
 * setup first. ChatMessageAdapter.splitParts then decides which view shows the text: the math view
 * if any part is LaTeX, otherwise the text view, rendered as HTML if any part is HTML and as plain
 * text if not. The row's three actions hand the bound message to ChatScreenState. The messages
 * list is held by reference, so entries added elsewhere appear only after a notify call.
 */
package com.norrania.studi.adapter

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R
import com.norrania.studi.data.Messages
import com.norrania.studi.ui.chat.ChatScreenState
import database.ChatDatabaseHelper

/**
 * The saved chat's messages, in the chat screen's rows (item_message, MessageViewHolder): the user's with up to two
 * pictures, the replies with LaTeX or simple HTML and their actions (regenerate, copy, share).
 */
class MessageAdapter(
    private val owner: LifecycleOwner,
    private val messages: ArrayList<Messages>,
    val dbHelper: ChatDatabaseHelper,
    val state: ChatScreenState
) : RecyclerView.Adapter<MessageViewHolder>() {

    // Where each message sits in the list.
    val positionMap: Map<Messages, Int>?
        get() = messages.withIndex().associate { it.value to it.index }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val msg = messages[position]
        ChatMessageAdapter.bindRow(holder, msg)

        val parts = ChatMessageAdapter.splitParts(msg.text)
        // A single LaTeX part is enough to send the whole message text, not just that part, to the
        // math view.
        if (parts.any { it.isLatex }) {
            holder.messageText.visibility = View.GONE
            holder.mathView.visibility = View.VISIBLE
            holder.mathView.setDisplayText(msg.text)
        } else {
            holder.mathView.visibility = View.GONE
            // isTextHidden applies only on this path; a message routed to the math view stays
            // visible regardless.
            holder.messageText.visibility = if (msg.isTextHidden) View.GONE else View.VISIBLE
            holder.messageText.text =
                if (parts.any { it.isHtml }) Html.fromHtml(msg.text, Html.FROM_HTML_MODE_LEGACY) else msg.text
        }

        // The listeners are replaced on every bind, so a recycled row always acts on the message
        // it currently shows.
        holder.reactionLayout.setOnClickListener { state.regenerate(msg) }
        holder.copyLayout.setOnClickListener { state.copy(msg) }
        holder.shareLayout.setOnClickListener { state.share(msg) }
    }
}
