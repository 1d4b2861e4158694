/*
 * Binds PromptBoxe items into item_card_in_row cards held by PromptBoxViewHolder. Each card shows
 * a title, an optional color_code colour for the card and title, and a Glide image from image_url.
 * A tap passes the item and its position to the PromptClickHandler. Each bind first restores the
 * layout colours the holder captured, so recycling cannot carry one row's colour over to another.
 */
package com.norrania.studi.adapter

import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.explore.clicks.PromptClickHandler
import com.bumptech.glide.Glide
import com.norrania.studi.R
import com.norrania.studi.data.PromptBoxe

class PromptBoxCardAdapter(
    private val items: ArrayList<PromptBoxe>,
    val listener: PromptClickHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_card_in_row, parent, false)
        return PromptBoxViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as PromptBoxViewHolder
        val item = items[position]
        vh.titleView.text = item.title

        // Set background color
        vh.cardView.setCardBackgroundColor(vh.defaultCardColor)
        // Both resets must come before the color_code branch; without them, a row whose colour is
        // missing or fails to parse would show whatever colour its recycled views last had.
        vh.titleView.setTextColor(vh.defaultTitleColors)
        item.color_code
            ?.takeIf { it.isNotEmpty() }
            ?.let { colorString ->
                try {
                    val color = Color.parseColor(colorString)
                    vh.cardView.setCardBackgroundColor(color)
                    vh.titleView.setTextColor(color)
                } catch (e: IllegalArgumentException) {
                    Log.e("ColorParseError", "Invalid color string: $colorString", e)
                }
            }

        // Load image
            vh.imageView.visibility = View.VISIBLE
            Glide.with(vh.itemView)
                .load(Uri.parse(item.image_url))
                .into(vh.imageView)

        vh.itemView.setOnClickListener {
            listener.onCardClick(item,position)
        }
    }

    override fun getItemCount() = items.size
}
