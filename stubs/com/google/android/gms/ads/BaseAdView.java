// Stand-in for the Google Mobile Ads SDK, written for this project: members its callers use only.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private Runnable pendingLoad;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        cancelPendingLoad();
        pendingLoad = new Runnable() {
            @Override
            public void run() {
                if (pendingLoad != this) {
                    return;
                }
                pendingLoad = null;
                // A blank ad: nothing is drawn.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        };
        mainHandler.post(pendingLoad);
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        cancelPendingLoad();
    }

    private void cancelPendingLoad() {
        if (pendingLoad != null) {
            mainHandler.removeCallbacks(pendingLoad);
            pendingLoad = null;
        }
    }
}
