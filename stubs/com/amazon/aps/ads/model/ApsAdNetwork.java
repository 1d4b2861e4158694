// Stand-in for Amazon Publisher Services (APS), which is not served here: the mediation network a bid is for.
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {
    MAX
}
