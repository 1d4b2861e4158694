/*
 * Gathers unrelated callbacks in one class, with kind choosing the behavior and two constructors
 * filling different fields. The seven-argument constructor gives the chat preview state for kinds
 * 0 and 1, and the three-argument one sets the untyped first and second for kinds 19, 21 and 22.
 * Each callback method reads only the fields its kinds use and casts first and second to the types
 * those kinds expect, so the constructor and the kind must match.
 */
package callbacks

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrania.studi.RatingDialog
import com.norrania.studi.ReviewPromptDialog
import com.norrania.studi.ui.chat.ChatFragment

/**
 * Callbacks told apart by their kind.
 * 0, 1: the chat's image previews; a click removes preview image 0 or 1.
 * 19: the rewarded ad's paid event, logged to analytics (first) as ad_impression revenue.
 * 21 (RatingDialog), 22 (ReviewPromptDialog): a review request (ReviewManager first, the dialog
 * second) that completed launches the review flow.
 */
class TaggedCallback(private val kind: Int) : View.OnClickListener, OnPaidEventListener,
    OnCompleteListener<ReviewInfo> {

    private var imageView: ImageView? = null
    private var container: CardView? = null
    private var uris: ArrayList<Uri>? = null
    private var chatFragment: ChatFragment? = null
    private var otherContainer: CardView? = null
    private var previewLayout: LinearLayout? = null
    private var first: Any? = null
    private var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) : this(kind) {
        this.first = first
        this.second = second
    }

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

    override fun onPaidEvent(adValue: AdValue) {
        val params = Bundle()
        params.putString("ad_format", "rewarded")
        // valueMicros counts millionths of the currency unit, so 1_500_000 micros is logged as
        // 1.5.
        params.putDouble("value", adValue.valueMicros / 1_000_000.0)
        params.putString("currency", adValue.currencyCode)
        (first as FirebaseAnalytics).logEvent("ad_impression", params)
    }

    override fun onComplete(task: Task<ReviewInfo>) {
        // A failed request stops here and no review flow is launched.
        if (!task.isSuccessful) return
        // Any kind other than 21 casts second as a ReviewPromptDialog.
        val activity = if (kind == 21) (second as RatingDialog).activity else (second as ReviewPromptDialog).activity
        (first as ReviewManager).launchReviewFlow(activity, task.result)
    }

    private fun removePreview() {
        // A callback built without a chat fragment leaves the views untouched.
        val fragment = chatFragment ?: return
        imageView?.setImageDrawable(null)
        container?.visibility = View.GONE
        // Only the path of the removed picture is cleared; the other preview keeps its own.
        if (kind == 0) fragment.firstImagePath = null else fragment.secondImagePath = null
        // With no picture left the previews close and the next send goes out as text.
        if (otherContainer?.visibility != View.VISIBLE) {
            previewLayout?.visibility = View.GONE
            fragment.hasImages = false
            // uris is the list object the caller passed in, so the caller's list is emptied too.
            uris?.clear()
        }
    }
}
