/*
 * Finds the subject, title, icon and both card views of item_subject_list once per holder. It
 * keeps their starting colors, which SubjectCardListAdapter puts back before applying a row's
 * color_code.
 */
package com.norrania.studi.adapter

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.norrania.studi.R

class SubjectCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val subjectView: TextView = itemView.findViewById(R.id.subject_text)
    val titleView: TextView = itemView.findViewById(R.id.subject_title)
    val imageView: ImageView = itemView.findViewById(R.id.icon)
    val firstCard: CardView = itemView.findViewById(R.id.first_card)
    val secondCard: CardView = itemView.findViewById(R.id.second_card)
    // The layout's colors, which a row without a color_code shows
    val defaultFirstCardColor: ColorStateList = firstCard.cardBackgroundColor
    /**
     * These initializers run at construction, after the view lookups and before any bind, so they
     * hold the layout's own colors.
     */
    val defaultSecondCardColor: ColorStateList = secondCard.cardBackgroundColor
    val defaultTitleColors: ColorStateList = titleView.textColors
}
