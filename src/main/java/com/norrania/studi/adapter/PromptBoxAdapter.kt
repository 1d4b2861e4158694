/*
 * Binds PromptBoxe items into item_image_card cards. Each card gets its title, a Glide image and
 * an optional colour from color_code, which is applied to both the card background and the title
 * text. A tap goes to the PromptSelectRouter's onCardClick with the item and its position. The
 * holder's stored default colours are restored before each bind, so a recycled card never keeps
 * the colour of the row it showed before.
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

class PromptBoxAdapter(
    private val items: ArrayList<PromptBoxe>,
    val listener: PromptSelectRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image_card, parent, false)
        return ImageCardViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only returns ImageCardViewHolder, so this cast holds for every holder
        // this adapter receives.
        val vh = holder as ImageCardViewHolder
        val item = items[position]
        vh.titleView.text = item.title

        // Set background color
        vh.cardView.setCardBackgroundColor(vh.defaultCardColor)
        vh.titleView.setTextColor(vh.defaultTitleColors)
        // A null or empty color_code skips parsing and leaves the defaults just set; for example
        // "#FF0000" turns both the card and the title red.
        item.color_code
            ?.takeIf { it.isNotEmpty() }
            ?.let { colorString ->
                try {
                    // parseColor takes forms like "#RRGGBB" or "#AARRGGBB" and throws on anything
                    // else; then the card and title keep the layout's colours.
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
