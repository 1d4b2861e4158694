// Stand-in for Google Mobile Ads (play-services-ads >= 20 is not served here): the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
