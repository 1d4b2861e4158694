/*
 * Looks up the AI card row's icon, title and card once per row and keeps their starting colors.
 */
package com.norrania.studi.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

/** CardTextPromptAdapter's row (item_ai_card). */
class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val cardIcon: ImageView = itemView.findViewById(R.id.ai_card_icon)
    val title: TextView = itemView.findViewById(R.id.ai_card_title)
    val card: CardView = itemView.findViewById(R.id.ai_card)
    // The layout's colors, which a row without a color_code shows
    val defaultCardColor: ColorStateList = card.cardBackgroundColor
    /**
     * Read in the constructor, before any bind can change the views, so both hold the inflated
     * layout's values.
     */
    val defaultTitleColors: ColorStateList = title.textColors
}
