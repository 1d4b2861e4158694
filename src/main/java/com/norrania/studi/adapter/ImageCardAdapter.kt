/*
 * Binds PromptBoxe items to cards inflated from item_card, each held by an ImageCardHolder. A bind
 * sets the title, loads image_url into the image with Glide and applies color_code to both the
 * card and the title when it parses. A tap hands the item and its position to the
 * PromptSelectRouter.
 */
package com.norrania.studi.adapter

import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.explore.clicks.PromptSelectRouter
import com.bumptech.glide.Glide
import com.norrania.studi.R
import com.norrania.studi.data.PromptBoxe

class ImageCardAdapter(
    val items: ArrayList<PromptBoxe>,
    val clickListener: PromptSelectRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // Safe as a cast only because onCreateViewHolder creates nothing but ImageCardHolder.
        holder as ImageCardHolder
        val imageView = holder.imageView
        val item = items[index]
        holder.titleView.text = item.title
        val textColor = item.color_code
        // No color_code keeps the layout's colors. An invalid one is logged, so the row still
        // binds.
        holder.cardView.setCardBackgroundColor(holder.defaultCardColor)
        holder.titleView.setTextColor(holder.defaultTitleColors)
        if (!textColor.isNullOrEmpty()) {
            try {
                val color = Color.parseColor(textColor)
                holder.cardView.setCardBackgroundColor(color)
                holder.titleView.setTextColor(color)
            } catch (e: IllegalArgumentException) {
                Log.e("ColorParseError", "Invalid color string: $textColor", e)
            }
        }
        imageView.setVisibility(View.VISIBLE)
        // Loading into the same ImageView replaces any request Glide started there for an earlier
        // row.
        Glide.with(holder.itemView).load(Uri.parse(item.image_url)).into(imageView)
        holder.itemView.setOnClickListener {
            clickListener.onClick(item, index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card, parent, false)
        return ImageCardHolder(view)
    }
}
