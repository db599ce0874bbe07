// Stand-in for the Google User Messaging Platform (consent) SDK, written for this project: members its callers use only.
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {}

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new StubConsentInformation();
        }
        return consentInformation;
    }
}
