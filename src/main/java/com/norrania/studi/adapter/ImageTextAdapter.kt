/*
 * Shows each PromptBoxe as a row with its title and a Glide-loaded image from image_url, and
 * passes a tap on a row to the PromptCallback along with that item and its position.
 */
package com.norrania.studi.adapter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.norrania.studi.R
import com.norrania.studi.data.PromptBoxe

class ImageTextAdapter(
    private val items: List<PromptBoxe>,
    val listener: PromptCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_image_button, parent, false)
        return ImageTextViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ImageTextViewHolder; a
        // holder of any other type would throw ClassCastException here.
        val vh = holder as ImageTextViewHolder
        val item = items[position]
        vh.titleView.text = item.title

        vh.imageView.visibility = View.VISIBLE
        Glide.with(vh.itemView)
            .load(Uri.parse(item.image_url))
            .into(vh.imageView)

        vh.itemView.setOnClickListener{
                listener.onCategoryClick(item,position)
        }
    }

    /**
     * The count reads the list passed in, so changes to that list appear only after the caller
     * notifies the adapter.
     */
    override fun getItemCount() = items.size
}
