package com.norrania.studi.ui.chat

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView

/**
 * Removes one picked picture from the saved chat's previews: kind 1 the first, kind 0 the second. The strip goes
 * when no preview is left, and the next send is then plain text.
 */
class PreviewClickListener(
    private val imageView: ImageView?,
    private val card: CardView?,
    private val uris: ArrayList<Uri>,
    private val fragment: SavedChatFragment,
    private val otherCard: CardView?,
    private val previewLayout: LinearLayout?,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        imageView?.setImageDrawable(null)
        card?.visibility = View.GONE
        if (uris.isNotEmpty()) uris.removeAt(if (kind == 1) 0 else uris.size - 1)
        if (kind == 1) fragment.imagePath = null else fragment.imagePath2 = null
        if (otherCard?.visibility != View.VISIBLE) previewLayout?.visibility = View.GONE
    }
}
