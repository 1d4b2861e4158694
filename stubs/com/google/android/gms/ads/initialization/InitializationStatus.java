// Stand-in for Google Mobile Ads (play-services-ads >= 20 is not served here): the SDK's start-up result.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
