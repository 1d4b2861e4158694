// Stand-in for Amazon Publisher Services (APS), which is not served here: the result of a bid request.
package com.amazon.device.ads;

public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(AdError error);
}
