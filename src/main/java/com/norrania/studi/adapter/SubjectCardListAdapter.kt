/*
 * Binds PromptBoxe items to rows inflated from item_subject_list and held by
 * SubjectCardViewHolder. Each row gets the subject, title and a Glide image. When color_code
 * parses, the first card takes a translucent version of the color, and the second card and the
 * title take the solid color. Tapping a row reports the item and its index to the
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

class SubjectCardListAdapter(
    val items: ArrayList<PromptBoxe>,
    val clickListener: PromptSelectRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        // onCreateViewHolder makes only SubjectCardViewHolder, so this cast does not fail.
        holder as SubjectCardViewHolder
        val imageView = holder.imageView
        val item = items[index]
        holder.subjectView.text = item.subject
        holder.titleView.text = item.title
        val textColor = item.color_code
        // Restoring the defaults first undoes colors a recycled holder kept from an earlier row.
        holder.firstCard.setCardBackgroundColor(holder.defaultFirstCardColor)
        holder.secondCard.setCardBackgroundColor(holder.defaultSecondCardColor)
        holder.titleView.setTextColor(holder.defaultTitleColors)
        if (!textColor.isNullOrEmpty()) {
            try {
                // Same color with a translucent alpha for the outer card
                val lightColor = Color.parseColor("#55" + item.color_code.removePrefix("#"))
                // With "#43A047", the outer card gets "#5543A047", about a third opaque, while the
                // inner card and the title get "#43A047". Because lightColor parses first, a
                // failure in either parse skips all three setters and the row keeps the defaults.
                // A color_code that already has an alpha gives ten hex digits here, which
                // parseColor rejects.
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
            LayoutInflater.from(parent.context).inflate(R.layout.item_subject_list, parent, false)
        return SubjectCardViewHolder(view)
    }
}
