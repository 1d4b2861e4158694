/*
 * Binds PromptBoxe items to item_subject_card cards showing the subject, title and a Glide-loaded
 * image. A valid color_code tints the outer first card translucently and the inner second card and
 * the title solidly. Each click goes to the PromptSelectRouter with the item and its position.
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

class SubjectCardAdapter(
    val items: ArrayList<PromptBoxe>,
    val clickListener: PromptSelectRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // The cast holds because onCreateViewHolder returns only SubjectCardHolder.
        holder as SubjectCardHolder
        val imageView = holder.imageView
        val item = items[index]
        holder.subjectView.text = item.subject
        holder.titleView.text = item.title
        val textColor = item.color_code
        // All three colors go back to the stored defaults so a recycled holder doesn't keep the
        // prior row's colors when this row's color_code is missing or bad.
        holder.firstCard.setCardBackgroundColor(holder.defaultFirstCardColor)
        holder.secondCard.setCardBackgroundColor(holder.defaultSecondCardColor)
        holder.titleView.setTextColor(holder.defaultTitleColors)
        if (!textColor.isNullOrEmpty()) {
            try {
                // Same color with a translucent alpha for the outer card
                val lightColor = Color.parseColor("#55" + item.color_code.removePrefix("#"))
                // For example, "#1E88E5" gives lightColor "#551E88E5", with alpha 0x55 (85 of
                // 255), and color "#1E88E5" opaque. lightColor is parsed first, so if either parse
                // throws, none of the three setters runs and the defaults stay. An eight-digit
                // "#AARRGGBB" input becomes ten digits after the prefix, which parseColor rejects.
                val color = Color.parseColor(textColor)
                holder.firstCard.setCardBackgroundColor(lightColor)
                holder.secondCard.setCardBackgroundColor(color)
                holder.titleView.setTextColor(color)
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
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_subject_card, parent, false)
        return SubjectCardHolder(view)
    }
}
