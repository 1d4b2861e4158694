/*
 * Hands a rewarded ad load result to the activity: success stores the ad in activity.rewardedAd,
 * and failure logs the error and sets that field to null.
 */
package com.norrania.studi

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdLoadHandler(val activity: MainActivity) : RewardedAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        Log.d("rewarded", adError.toString())
        activity.rewardedAd = null
    }

    override fun onAdLoaded(rewardedAd: RewardedAd) {
        Log.d("rewarded", "Ad was loaded.")
        activity.rewardedAd = rewardedAd
    }
}
