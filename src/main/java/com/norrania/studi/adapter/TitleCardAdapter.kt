/*
 * Binds PromptBoxe items to item_title_card cards. Unlike the color_code adapters, card_color sets
 * the card background and text_color sets the title and subtitle, each on its own. The subtitle
 * shows the full title and the title view a shortened one. Each click goes to the
 * PromptSelectRouter with the item and its position.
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

class TitleCardAdapter(
    val items: ArrayList<PromptBoxe>,
    val clickListener: PromptSelectRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // The cast holds because onCreateViewHolder returns only TitleCardHolder.
        holder as TitleCardHolder
        val imageView = holder.imageView
        val subtitleView = holder.subtitleView
        val item = items[index]
        holder.titleView.text = item.title
        val cardColor = item.card_color
        val textColor = item.text_color
        // Defaults come first because holders are recycled. Each color is parsed in its own try,
        // so an invalid card_color still lets a valid text_color apply, and the reverse.
        holder.cardView.setCardBackgroundColor(holder.defaultCardColor)
        holder.titleView.setTextColor(holder.defaultTitleColors)
        subtitleView.setTextColor(holder.defaultSubtitleColors)
        if (!cardColor.isNullOrEmpty()) {
            try {
                val color = Color.parseColor(cardColor)
                holder.cardView.setCardBackgroundColor(color)
            } catch (e: IllegalArgumentException) {
                Log.e("ColorParseError", "Invalid color string: $cardColor", e)
            }
        }
        if (!textColor.isNullOrEmpty()) {
            try {
                val color = Color.parseColor(textColor)
                holder.titleView.setTextColor(color)
                subtitleView.setTextColor(color)
            } catch (e: IllegalArgumentException) {
                Log.e("ColorParseError", "Invalid color string: $textColor", e)
            }
        }
        subtitleView.text = item.title
        // Drop the "Ask" and "about" wording, leaving the topic
        holder.titleView.text = item.title.replace("Ask", "").replace("about", "")
        imageView.setVisibility(View.VISIBLE)
        // Glide ties the load to the row's view and replaces any earlier request on this
        // ImageView.
        Glide.with(holder.itemView).load(Uri.parse(item.image_url)).into(imageView)
        holder.itemView.setOnClickListener {
            clickListener.onClick(item, index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_card, parent, false)
        return TitleCardHolder(view)
    }
}
