/*
 * Binds each message through bindRow for the row around it, then picks one rendering for its body:
 * the math view when splitParts finds any LaTeX, styled HTML when a text part holds a tag, and
 * plain text otherwise. The newest reply not sent by the user is typed out by a coroutine in the
 * owner's lifecycle scope. Its job is kept per holder so a rebind cancels it, and the revealed id
 * set lets each reply be typed only once. Every bind also attaches three MessageActionListener
 * kinds to the reaction, copy and share views.
 */
package com.norrania.studi.adapter

import android.graphics.BitmapFactory
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R
import com.norrania.studi.data.Messages
import com.norrania.studi.ui.chat.ChatController
import com.norrania.studi.ui.chat.ChatFragment
import database.ChatDatabaseHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The chat's messages: the user's (with up to two pictures) and the tutor's replies, which show LaTeX
 * in the math view, simple HTML as styled text, and type out the newest reply once.
 */
class ChatMessageAdapter(
    private val owner: LifecycleOwner,
    private val messages: ArrayList<Messages>,
    val dbHelper: ChatDatabaseHelper,
    val chatController: ChatController,
    val fragment: ChatFragment
) : RecyclerView.Adapter<MessageViewHolder>() {

    // Where each message sits in the list.
    val positionMap: Map<Messages, Int>?
        get() = messages.withIndex().associate { it.value to it.index }

    /**
     * Ids of replies already typed out; add returns false for a known id, so a reply scrolled back
     * into view shows whole instead of typing again.
     */
    private val revealed = HashSet<Long>()
    private val typing = HashMap<MessageViewHolder, Job>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_message, parent, false))

    override fun getItemCount(): Int = messages.size

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val msg = messages[position]
        // Stops a typing job still writing into this recycled holder, which would otherwise
        // overwrite the new message's text.
        typing.remove(holder)?.cancel()
        holder.bodyLayout.visibility = if (msg.isHidden) View.GONE else View.VISIBLE
        bindRow(holder, msg)

        val parts = splitParts(msg.text)
        // LaTeX takes precedence: a reply with both LaTeX and tags goes whole, as raw text, into
        // the math view.
        if (parts.any { it.isLatex }) {
            holder.messageText.visibility = View.GONE
            holder.mathView.visibility = View.VISIBLE
            holder.mathView.setDisplayText(msg.text)
        } else {
            holder.mathView.visibility = View.GONE
            holder.messageText.visibility = if (msg.isTextHidden) View.GONE else View.VISIBLE
            if (parts.any { it.isHtml }) {
                holder.messageText.text = Html.fromHtml(msg.text, Html.FROM_HTML_MODE_LEGACY)
            } else if (!msg.isSentByUser && position == messages.size - 1 && revealed.add(msg.id)) {
                holder.messageText.text = ""
                typing[holder] = owner.lifecycleScope.launch { revealText(msg.text, 15, holder.messageText) }
            } else {
                holder.messageText.text = msg.text
            }
        }

        holder.reactionLayout.setOnClickListener(MessageActionListener(this, msg, holder, 0))
        holder.copyLayout.setOnClickListener(MessageActionListener(this, msg, holder, 1))
        holder.shareLayout.setOnClickListener(MessageActionListener(this, msg, holder, 2))
    }

    companion object {
        /** The row around a message, shared with the saved chat's MessageAdapter: side, avatar, actions, pictures. */
        fun bindRow(holder: MessageViewHolder, msg: Messages) {
            holder.bodyLayout.gravity = if (msg.isSentByUser) Gravity.END else Gravity.START
            holder.avatarImage.visibility = if (msg.isSentByUser) View.GONE else View.VISIBLE
            holder.actionLayout.visibility = if (msg.isSentByUser) View.GONE else View.VISIBLE
            holder.statusLayout.visibility = View.GONE
            // The strip shows when either path is set, even if the file then fails to decode.
            holder.topLayout.visibility = if (msg.imagePath != null || msg.imagePath2 != null) View.VISIBLE else View.GONE
            bindImage(holder.leftCard, holder.leftIcon, msg.imagePath)
            bindImage(holder.rightCard, holder.rightIcon, msg.imagePath2)
            holder.messageText.setBackgroundResource(if (msg.isSentByUser) R.drawable.bubble_user else R.drawable.bubble_ai)
        }

        private fun bindImage(card: CardView, image: ImageView, path: String?) {
            // decodeFile gives null for a missing or undecodable file, which hides that card and
            // clears its image.
            val bitmap = path?.let { BitmapFactory.decodeFile(it) }
            card.visibility = if (bitmap != null) View.VISIBLE else View.GONE
            image.setImageBitmap(bitmap)
        }

        /**
         * Tries $$...$$, \[...\], \(...\) and single-dollar spans at each position; lazy
         * quantifiers stop at the nearest closing delimiter, and only the single-dollar form
         * cannot cross a newline.
         */
        private val latex = Regex("""\$\$.+?\$\$|\\\[.+?\\]|\\\(.+?\\\)|\$[^$\n]+\$""", RegexOption.DOT_MATCHES_ALL)
        private val htmlTag = Regex("</?[a-zA-Z][^>]*>")

        /** Splits a reply into LaTeX parts and text parts (marked isHtml when they hold tags). */
        fun splitParts(text: String): List<Part> {
            val parts = ArrayList<Part>()
            var last = 0
            // Adds the gap between the previous match and end as a text part, skipping empty gaps
            // between adjacent formulas.
            fun plain(end: Int) {
                if (end > last) text.substring(last, end).let { parts.add(Part(it, isHtml = htmlTag.containsMatchIn(it))) }
            }
            for (match in latex.findAll(text)) {
                plain(match.range.first)
                parts.add(Part(match.value, isLatex = true))
                // range.last is inclusive: in "a $x$ b" the match covers 2..4, so last becomes 5
                // and the final call adds " b".
                last = match.range.last + 1
            }
            // With no match this adds the whole text; an empty string yields an empty list.
            plain(text.length)
            return parts
        }
    }
}
