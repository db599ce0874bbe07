// Stand-in for Firebase Analytics, written for this project: members its callers use only.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        return getInstance();
    }

    /** Stand-in only: the instance for the Kotlin extension, which needs no FirebaseApp. */
    public static synchronized FirebaseAnalytics getInstance() {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
