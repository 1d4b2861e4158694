/*
 * Row holder for TitleAdapter that registers itself as the row's click listener. A tap on a row
 * other than the selected one moves the adapter's selection and rebinds the old and new rows, so
 * their colours and indicators swap. It then asks the listener's explore object to show the
 * category named by the tapped title.
 */
package com.norrania.studi.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R
import com.norrania.studi.ui.explore.ExploreFragment

class TitleViewHolder(
    val adapter: TitleAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val titleView: TextView = itemView.findViewById(R.id.title)
    val selectionIndicator: View = itemView.findViewById(R.id.selection_indicator)

    init {
        itemView.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        val clickedPosition = absoluteAdapterPosition
        val previousPosition = adapter.selectedPosition

        // NO_POSITION means the row is being removed or is not yet laid out; tapping the row that
        // is already selected does nothing.
        if (clickedPosition != RecyclerView.NO_POSITION && clickedPosition != previousPosition) {
            adapter.selectedPosition = clickedPosition

            adapter.notifyItemChanged(previousPosition)
            adapter.notifyItemChanged(adapter.selectedPosition)

            val listener = adapter.listener
            val viewTitle = adapter.titles[clickedPosition]
            when (listener.mode) {

                0 -> {
                    listener.explore.showCategory(viewTitle)
                }
                else -> {
                    listener.explore.showCategory(viewTitle)

                }

            }

        }
    }
}
