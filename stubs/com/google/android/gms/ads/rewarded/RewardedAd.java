// Stand-in for Google Mobile Ads (play-services-ads >= 20 is not served here): a rewarded ad. There is
// no ad server here, so a load fills with a plain ad that shows nothing: show reports the reward to
// the listener it is given, then the dismissal to the full-screen callback, as the SDK's callbacks do.
// It earns nothing, so the paid-event listener is never told.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public abstract class RewardedAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
            RewardedAdLoadCallback loadCallback) {
        RewardedAd ad = new PlainRewardedAd(new ResponseInfo(null, null));
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract OnPaidEventListener getOnPaidEventListener();

    public abstract ResponseInfo getResponseInfo();

    /** The ad a load fills with: no UI; its reward is the one an ad unit gives when none is set. */
    private static final class PlainRewardedAd extends RewardedAd {
        private final ResponseInfo responseInfo;
        private FullScreenContentCallback fullScreenContentCallback;
        private OnPaidEventListener onPaidEventListener;

        PlainRewardedAd(ResponseInfo responseInfo) {
            this.responseInfo = responseInfo;
        }

        @Override
        public void show(Activity activity, OnUserEarnedRewardListener listener) {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) callback.onAdShowedFullScreenContent();
            listener.onUserEarnedReward(new RewardItem() {
                @Override
                public int getAmount() {
                    return 0;
                }

                @Override
                public String getType() {
                    return "";
                }
            });
            if (callback != null) callback.onAdDismissedFullScreenContent();
        }

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            fullScreenContentCallback = callback;
        }

        @Override
        public FullScreenContentCallback getFullScreenContentCallback() {
            return fullScreenContentCallback;
        }

        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
            onPaidEventListener = listener;
        }

        @Override
        public OnPaidEventListener getOnPaidEventListener() {
            return onPaidEventListener;
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return responseInfo;
        }
    }
}
