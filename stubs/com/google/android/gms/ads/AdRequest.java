// Stand-in for Google Mobile Ads (play-services-ads >= 20 is not served here): an ad request.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
