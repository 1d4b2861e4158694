/*
 * Shows a list of titles with one selected at a time: the row at selectedPosition gets black text
 * and a visible indicator, and every other row gets gray text and a hidden indicator.
 * TitleViewHolder changes selectedPosition on a tap and asks for both affected rows to be rebound,
 * so this adapter only renders the state.
 */
package com.norrania.studi.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.explore.clicks.PromptSelectRouter
import com.norrania.studi.R

class TitleAdapter(
    titles: ArrayList<String>,
    val listener: PromptSelectRouter
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val titles: List<String> = titles

    /**
     * Index of the selected row, 0 at the start; TitleViewHolder writes it when a different row is
     * tapped.
     */
    var selectedPosition: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_title, parent, false)
        return TitleViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as TitleViewHolder
        val indicator = vh.selectionIndicator
        val titleView = vh.titleView

        // An index past the end of the list ends the bind early and leaves the views as they were.
        val title = titles.getOrNull(position) ?: return
        titleView.text = title

        // Update selection state
        vh.itemView.isSelected = (position == vh.adapter.selectedPosition)

        if (position == selectedPosition) {
            titleView.setTextColor(vh.itemView.resources.getColor(R.color.black, null))
            titleView.visibility = View.VISIBLE
            indicator.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.VISIBLE
            indicator.visibility = View.GONE
            titleView.text = title
            titleView.setTextColor(vh.itemView.resources.getColor(R.color.gray, null))
        }


    }

    override fun getItemCount(): Int = titles.size
}
