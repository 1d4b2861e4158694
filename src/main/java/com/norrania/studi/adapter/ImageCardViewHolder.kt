/*
 * Looks up the list_card_text, list_card_image and list_image_card views once per holder. It saves
 * the card and title colors they start with, for restoring when a row is rebound.
 */
package com.norrania.studi.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

class ImageCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.list_card_text)
    val imageView: ImageView = itemView.findViewById(R.id.list_card_image)
    val cardView: CardView = itemView.findViewById(R.id.list_image_card)
    // The layout's colors, which a row without a color_code shows
    val defaultCardColor: ColorStateList = cardView.cardBackgroundColor
    /**
     * Property initializers run in order, so this must follow the titleView lookup and runs before
     * any bind changes the color.
     */
    val defaultTitleColors: ColorStateList = titleView.textColors
}
