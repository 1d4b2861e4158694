// Stand-in for Amazon Publisher Services (APS), which is not served here: the MRAID policy setting.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
