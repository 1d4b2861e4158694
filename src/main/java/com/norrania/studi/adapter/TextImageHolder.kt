package com.norrania.studi.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

/**
 * view and itemView are the same object. Both ids must exist in item_ai_text.
 */
class TextImageHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: TextView = itemView.findViewById(R.id.card_name)
    // The layout's title color, which a row without a color_code shows
    val defaultTitleColors: ColorStateList = titleView.textColors
    val imageView: ImageView = view.findViewById(R.id.card_icon)
}
