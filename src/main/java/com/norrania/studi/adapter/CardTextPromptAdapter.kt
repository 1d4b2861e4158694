/*
 * Binds a list of PromptBoxe items to cards inflated from item_ai_card. Each card shows the item's
 * title and an image that Glide loads from image_url, and takes the color_code color on both its
 * background and title when that color parses. onCreateViewHolder builds a CardViewHolder,
 * onBindViewHolder fills it, and a click passes the item and its position to the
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

class CardTextPromptAdapter(
    val items: ArrayList<PromptBoxe>,
    val clickListener: PromptSelectRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // The cast holds because onCreateViewHolder returns only CardViewHolder instances.
        holder as CardViewHolder
        val imageView = holder.cardIcon
        val item = items[index]
        holder.title.text = item.title
        val textColor = item.color_code
        // Reset to the holder's stored defaults first, because a recycled holder still carries the
        // previous row's colors. A null, empty or unparseable color_code then leaves these
        // defaults in place.
        holder.card.setCardBackgroundColor(holder.defaultCardColor)
        holder.title.setTextColor(holder.defaultTitleColors)
        if (!textColor.isNullOrEmpty()) {
            try {
                val color = Color.parseColor(textColor)
                holder.card.setCardBackgroundColor(color)
                holder.title.setTextColor(color)
            } catch (e: IllegalArgumentException) {
                Log.e("ColorParseError", "Invalid color string: $textColor", e)
            }
        }
        imageView.setVisibility(View.VISIBLE)
        Glide.with(holder.itemView).load(Uri.parse(item.image_url)).into(imageView)
        holder.itemView.setOnClickListener {
            clickListener.onClick(item, index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_card, parent, false)
        return CardViewHolder(view)
    }
}
