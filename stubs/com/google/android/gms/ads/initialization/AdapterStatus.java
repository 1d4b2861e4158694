// Stand-in for Google Mobile Ads (play-services-ads >= 20 is not served here): a mediation adapter's state.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();
}
