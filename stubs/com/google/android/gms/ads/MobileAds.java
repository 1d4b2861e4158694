// Stand-in for Google Mobile Ads (play-services-ads >= 20 is not served here): SDK start-up. It has no
// mediation adapters to start here, so it completes at once with an empty adapter status map.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;
import java.util.Map;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        final Map<String, AdapterStatus> adapters = Collections.emptyMap();
        listener.onInitializationComplete(() -> adapters);
    }
}
