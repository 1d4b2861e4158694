/*
 * Holds the title, image and card views of one item_card_in_row row, plus the colours the inflated
 * layout started with, so PromptBoxCardAdapter can restore them before applying a row's own
 * color_code.
 */
package com.norrania.studi.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

 class PromptBoxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.cardTitle)
    val imageView: ImageView = itemView.findViewById(R.id.cardImage)
    val cardView: CardView = itemView.findViewById(R.id.cardView)
    // The layout's colors, which a row without a color_code shows
    val defaultCardColor: ColorStateList = cardView.cardBackgroundColor
    val defaultTitleColors: ColorStateList = titleView.textColors
}
