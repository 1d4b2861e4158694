/*
 * Binds PromptBoxe items to item_title_list rows held by TitleCardViewHolder. card_color paints
 * the card, and text_color paints both the title and the subtitle, and each applies only if its
 * own string parses. The subtitle gets the full title and the title view a trimmed one. A tap
 * sends the item and its index to the PromptSelectRouter.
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

class TitleCardListAdapter(
    val items: ArrayList<PromptBoxe>,
    val clickListener: PromptSelectRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // onCreateViewHolder creates only TitleCardViewHolder, so this cast does not fail.
        holder as TitleCardViewHolder
        val imageView = holder.imageView
        val subtitleView = holder.subtitleView
        val item = items[index]
        holder.titleView.text = item.title
        val cardColor = item.card_color
        val textColor = item.text_color
        // Restoring the stored defaults first keeps a reused holder from showing the colors of the
        // row bound there before. The two separate try blocks let one bad color string fail
        // without blocking the other.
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
        // Glide scopes the load to the row's view and replaces a pending request from an earlier
        // row on this ImageView.
        Glide.with(holder.itemView).load(Uri.parse(item.image_url)).into(imageView)
        holder.itemView.setOnClickListener {
            clickListener.onClick(item, index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_list, parent, false)
        return TitleCardViewHolder(view)
    }
}
