// Stand-in for the Google Mobile Ads SDK, written for this project: members its callers use only.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public static void load(Context context, final String adUnitId, AdRequest adRequest,
            final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new BlankRewardedAd(adUnitId));
            }
        });
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback);

    public abstract FullScreenContentCallback getFullScreenContentCallback();

    public abstract void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener);
}

/** The blank ad that load() hands out. */
final class BlankRewardedAd extends RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    BlankRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        callback = fullScreenContentCallback;
    }

    @Override
    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    @Override
    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        if (onUserEarnedRewardListener != null) {
            onUserEarnedRewardListener.onUserEarnedReward(new RewardItem() {});
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
