/*
 * Caches a chat row's title text, icon image and container layout, found by id once per holder,
 * for ChatAdapter to fill and attach listeners to.
 */
package com.norrania.studi.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

class ChatViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val titleText: TextView = itemView.findViewById(R.id.text)
    val iconImage: ImageView = itemView.findViewById(R.id.img)
    val itemContainer: LinearLayout = itemView.findViewById(R.id.layout)
}
