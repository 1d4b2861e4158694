/*
 * Shows a single-choice list. The index of the chosen row is kept in the adapter. A tap redraws
 * both the old and the new row so that only one row is highlighted, then reports the new index to
 * the listener.
 */
package com.norrania.studi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R
import com.norrania.studi.data.MultiChoiceItem

/**
 * Lists the choices of a multi_choice step; a tap marks the row and hands its position to listener.
 */
class MultiChoiceAdapter(
    private val items: List<MultiChoiceItem>,
    private val listener: (Int) -> Unit
) : RecyclerView.Adapter<MultiChoiceAdapter.ChoiceHolder>() {

    /**
     * Starts with no row selected, so nothing is highlighted before the first tap.
     */
    private var selected = RecyclerView.NO_POSITION

    class ChoiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.multi_choice_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChoiceHolder =
        ChoiceHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_multi_choice, parent, false))

    override fun onBindViewHolder(holder: ChoiceHolder, position: Int) {
        holder.text.text = items[position].item_text
        holder.itemView.isSelected = position == selected
        holder.itemView.setOnClickListener {
            // The position is read at tap time because it can differ from the one bound;
            // NO_POSITION means the holder is not currently laid out at any position.
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            val old = selected
            selected = pos
            // For example, tapping row 3 while row 1 is selected redraws rows 1 and 3. Tapping the
            // selected row again redraws it and calls the listener once more.
            if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
            notifyItemChanged(pos)
            listener(pos)
        }
    }

    override fun getItemCount() = items.size
}
