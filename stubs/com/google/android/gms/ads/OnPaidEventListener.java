// Stand-in for Google Mobile Ads (play-services-ads >= 20 is not served here): told what an ad earned.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
