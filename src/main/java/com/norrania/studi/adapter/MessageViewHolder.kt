/*
 * Holds the views of one message row, each found by id once when the holder is built so binding
 * code can reach them directly. presenter keeps the adapter passed in at creation. The fields
 * cover the message content (mathView, messageText, avatarImage), left and right cards with their
 * icons, the action, copy and share layouts, timeText and reactionLayout, and the delivery status
 * text with sending, sent and received icons.
 */
package com.norrania.studi.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R
import katex.hourglass.`in`.mathlib.MathView

class MessageViewHolder(
    val presenter: RecyclerView.Adapter<*>,
    view: View
) : RecyclerView.ViewHolder(view) {

    val rootLayout = itemView.findViewById<ConstraintLayout>(R.id.rootLayout)
    /**
     * Fields with a declared non-null type throw NullPointerException during construction if the
     * layout lacks that id. rootLayout has an inferred platform type, so a missing view there
     * stays null until it is used.
     */
    val mathView: MathView = itemView.findViewById(R.id.latex)
    val messageText: TextView = itemView.findViewById(R.id.message)
    val avatarImage: ImageView = itemView.findViewById(R.id.iamgeV)

    val bodyLayout: LinearLayout = itemView.findViewById(R.id.linear)
    val leftIcon: ImageView = itemView.findViewById(R.id.imageLeft)
    val rightIcon: ImageView = itemView.findViewById(R.id.shape)
    val leftCard: CardView = itemView.findViewById(R.id.card2)
    val rightCard: CardView = itemView.findViewById(R.id.card)

    val topLayout: LinearLayout = itemView.findViewById(R.id.layout1)
    val actionLayout: LinearLayout = itemView.findViewById(R.id.linearLayout)
    val copyLayout: LinearLayout = itemView.findViewById(R.id.copy)
    val shareLayout: LinearLayout = itemView.findViewById(R.id.share)

    val timeText: TextView = itemView.findViewById(R.id.feed)
    val reactionLayout: LinearLayout = itemView.findViewById(R.id.emojiLayout)

    val statusLayout: LinearLayout = itemView.findViewById(R.id.locationLayout)
    val statusText: TextView = itemView.findViewById(R.id.messageStatus)
    val sendingIcon: ImageView = itemView.findViewById(R.id.sending)
    val sentIcon: ImageView = itemView.findViewById(R.id.sent)
    val receivedIcon: ImageView = itemView.findViewById(R.id.received)
}
