package callbacks

import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.norrania.studi.RatingDialog
import com.norrania.studi.ReviewPromptDialog

/**
 * kind 19: the rewarded ad's paid event, logged to analytics (first) as ad_impression revenue.
 * kinds 21 (RatingDialog) and 22 (ReviewPromptDialog): a review request (ReviewManager first,
 * dialog second) that completed launches the review flow.
 */
class TaggedCallback(val kind: Int, val first: Any?, val second: Any?) : OnPaidEventListener,
    OnCompleteListener<ReviewInfo> {

    override fun onPaidEvent(adValue: AdValue) {
        val params = Bundle()
        params.putString("ad_format", "rewarded")
        params.putDouble("value", adValue.valueMicros / 1_000_000.0)
        params.putString("currency", adValue.currencyCode)
        (first as FirebaseAnalytics).logEvent("ad_impression", params)
    }

    override fun onComplete(task: Task<ReviewInfo>) {
        if (!task.isSuccessful) return
        val activity = if (kind == 21) (second as RatingDialog).activity else (second as ReviewPromptDialog).activity
        (first as ReviewManager).launchReviewFlow(activity, task.result)
    }
}
