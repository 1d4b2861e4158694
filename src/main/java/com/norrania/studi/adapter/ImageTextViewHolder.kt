/*
 * Holds the title and image views of one item_image_button row, looked up once when the holder is
 * made so each bind skips findViewById.
 */
package com.norrania.studi.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

class ImageTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.buttonTitle)
    val imageView: ImageView = itemView.findViewById(R.id.buttonImage)
}
