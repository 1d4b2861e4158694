/*
 * Looks up the title, image and card views of item_card once per holder. It keeps their starting
 * colors so ImageCardAdapter can restore them on each bind.
 */
package com.norrania.studi.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

class ImageCardHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.card_text)
    val imageView: ImageView = itemView.findViewById(R.id.card_image)
    val cardView: CardView = itemView.findViewById(R.id.image_card)
    // The layout's colors, which a row without a color_code shows
    val defaultTitleColors: ColorStateList = titleView.textColors
    /**
     * Both are read at construction, before any bind recolors the views, so they stay the inflated
     * layout's values.
     */
    val defaultCardColor: ColorStateList = cardView.cardBackgroundColor
}
