package com.norrania.studi

import android.content.Intent
import android.view.View
import com.norrania.studi.ui.subscription.SubscriptionActivity

/**
 * SubscribeDialog's buttons: built (MainActivity, dialog) it shows the rewarded ad, whose reward
 * runs MainActivity.onRewardEarned; built (dialog, MainActivity) it opens the paywall.
 */
internal class AdOrSubscribeClickListener private constructor(
    private val activity: MainActivity,
    private val dialog: SubscribeDialog,
    private val watchAd: Boolean,
) : View.OnClickListener {
    constructor(activity: MainActivity, dialog: SubscribeDialog) : this(activity, dialog, true)
    constructor(dialog: SubscribeDialog, activity: MainActivity) : this(activity, dialog, false)

    override fun onClick(view: View?) {
        if (watchAd) {
            val ad = activity.rewardedAd
            if (ad != null) {
                // An ad shows once: the next one loads while this one is on screen.
                activity.rewardedAd = null
                ad.show(activity) { activity.onRewardEarned() }
                activity.loadRewardedAd()
            }
        } else {
            activity.startActivity(Intent(activity, SubscriptionActivity::class.java))
        }
        dialog.dismiss()
    }
}
