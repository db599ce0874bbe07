// Stand-in for the Google User Messaging Platform (consent) SDK, written for this project: members its callers use only.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The per-process consent information: every update succeeds and consent is not required. */
final class StubConsentInformation implements ConsentInformation {
    private volatile boolean updated;

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            final OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
            OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
        updated = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onConsentInfoUpdateSuccessListener != null) {
                    onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
                }
            }
        });
    }

    @Override
    public boolean canRequestAds() {
        return updated;
    }
}
