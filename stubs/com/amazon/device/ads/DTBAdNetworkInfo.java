// Stand-in for Amazon Publisher Services (APS), which is not served here: the network a bid is for.
package com.amazon.device.ads;

import com.amazon.aps.ads.model.ApsAdNetwork;

public class DTBAdNetworkInfo {
    private final ApsAdNetwork network;

    public DTBAdNetworkInfo(ApsAdNetwork network) {
        this.network = network;
    }

    public ApsAdNetwork getNetwork() {
        return network;
    }
}
