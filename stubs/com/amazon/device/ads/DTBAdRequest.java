// Stand-in for Amazon Publisher Services (APS), which is not served here: a bid request. There is no
// bidder here, so every request fails and its callback's onFailure receives the reason.
package com.amazon.device.ads;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private final DTBAdNetworkInfo networkInfo;
    private final List<DTBAdSize> sizes = new ArrayList<>();

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    public void setSizes(DTBAdSize... adSizes) {
        sizes.clear();
        sizes.addAll(Arrays.asList(adSizes));
    }

    public void loadAd(DTBAdCallback callback) {
        if (sizes.isEmpty()) {
            callback.onFailure(new AdError("No ad size was set"));
        } else {
            callback.onFailure(new AdError("No bid for slot " + sizes.get(0).getSlotUUID()
                    + " on " + networkInfo.getNetwork() + ": no bidder is reachable"));
        }
    }
}
