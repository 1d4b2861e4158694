// Stand-in for Google Mobile Ads (play-services-ads >= 20 is not served here): told the user earned a reward.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
