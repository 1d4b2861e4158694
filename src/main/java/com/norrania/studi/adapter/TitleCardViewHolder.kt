/*
 * Finds the topic and title text views, the icon and the card of item_title_list once per holder.
 * It saves their starting colors, which TitleCardListAdapter reapplies before each row's own
 * colors.
 */
package com.norrania.studi.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

class TitleCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.topic_text)
    val subtitleView: TextView = itemView.findViewById(R.id.title_text)
    val imageView: ImageView = itemView.findViewById(R.id.topic_icon)
    val cardView: CardView = itemView.findViewById(R.id.card)
    // The layout's colors, which a row without card_color or text_color shows
    val defaultCardColor: ColorStateList = cardView.cardBackgroundColor
    /**
     * These are read at construction, after the lookups and before any bind, so they are the
     * layout's values.
     */
    val defaultTitleColors: ColorStateList = titleView.textColors
    val defaultSubtitleColors: ColorStateList = subtitleView.textColors
}
