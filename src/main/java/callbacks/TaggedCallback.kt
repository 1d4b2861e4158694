package callbacks

import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.norrania.studi.ui.chat.ChatFragment

/**
 * Callbacks told apart by their kind.
 * 0, 1: the chat's image previews; a click removes preview image 0 or 1.
 */
class TaggedCallback(private val kind: Int) : View.OnClickListener {

    private var imageView: ImageView? = null
    private var container: CardView? = null
    private var uris: ArrayList<Uri>? = null
    private var chatFragment: ChatFragment? = null
    private var otherContainer: CardView? = null
    private var previewLayout: LinearLayout? = null

    constructor(
        imageView: ImageView?,
        container: CardView?,
        uris: ArrayList<Uri>,
        chatFragment: ChatFragment,
        otherContainer: CardView?,
        previewLayout: LinearLayout?,
        kind: Int
    ) : this(kind) {
        this.imageView = imageView
        this.container = container
        this.uris = uris
        this.chatFragment = chatFragment
        this.otherContainer = otherContainer
        this.previewLayout = previewLayout
    }

    override fun onClick(view: View?) {
        when (kind) {
            0, 1 -> removePreview()
        }
    }

    private fun removePreview() {
        val fragment = chatFragment ?: return
        imageView?.setImageDrawable(null)
        container?.visibility = View.GONE
        if (kind == 0) fragment.firstImagePath = null else fragment.secondImagePath = null
        // With no picture left the previews close and the next send goes out as text.
        if (otherContainer?.visibility != View.VISIBLE) {
            previewLayout?.visibility = View.GONE
            fragment.hasImages = false
            uris?.clear()
        }
    }
}
