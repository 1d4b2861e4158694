// Stand-in for Amazon Publisher Services (APS), which is not served here: a bid (never produced here).
package com.amazon.device.ads;

public class DTBAdResponse {
}
