/*
 * Binds PromptBoxe items to item_ai_text rows that show a title and an image Glide loads from
 * image_url. Only the title is colored from color_code. A click goes to the PromptBoxListener's
 * onBoxeClick with the item and its position, not to a PromptSelectRouter.
 */
package com.norrania.studi.adapter

import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrania.studi.R
import com.norrania.studi.data.PromptBoxe

class TextPromptAdapter(
    val items: ArrayList<PromptBoxe>,
    val clickListener: PromptBoxListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // The cast holds because onCreateViewHolder returns only TextImageHolder.
        holder as TextImageHolder
        val imageView = holder.imageView
        val item = items[index]
        holder.titleView.text = item.title
        val textColor = item.color_code
        // A null or empty color_code keeps the layout's title color. A bad string is logged instead
        // of thrown.
        holder.titleView.setTextColor(holder.defaultTitleColors)
        // The reset above runs before the parse so a recycled row doesn't keep the previous row's
        // title color.
        if (!textColor.isNullOrEmpty()) {
            try {
                val color = Color.parseColor(textColor)
                holder.titleView.setTextColor(color)
            } catch (e: IllegalArgumentException) {
                Log.e("ColorParseError", "Invalid color string: $textColor", e)
            }
        }
        imageView.setVisibility(View.VISIBLE)
        // The image view is made visible on every bind, and Glide replaces any load still pending
        // on it from an earlier row.
        Glide.with(holder.itemView).load(Uri.parse(item.image_url)).into(imageView)
        holder.itemView.setOnClickListener {
            clickListener.onBoxeClick(item, index)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_text, parent, false)
        return TextImageHolder(view)
    }
}
