/*
 * Shows the quick actions as rows, each binding one CameraItem's icon resource and label. A tap
 * goes through a ClickDispatcher of kind 1 built with this adapter and the item, not straight to
 * itemListener.
 */
package com.norrania.studi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.ClickDispatcher
import com.norrania.studi.R
import com.norrania.studi.data.CameraItem

/** The chat's quick actions (pick pictures, crop, identify); a tap hands the item to itemListener. */
class CameraAdapter(
    private val items: List<CameraItem>,
    val itemListener: (CameraItem) -> Unit
) : RecyclerView.Adapter<CameraAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.quick_action_icon)
        val label: TextView = view.findViewById(R.id.quick_action_label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_quick_action, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.icon.setImageResource(item.iconRes)
        holder.label.text = item.label
        // The listener is replaced on every bind, so a recycled row acts on the item it now shows,
        // not the one it was made for.
        holder.itemView.setOnClickListener(ClickDispatcher(1, this, item))
    }
}
