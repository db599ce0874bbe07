package app.melmeno.listeners;

import H4.n_2;

import L2.h_2;
import L2.i;
import L2.l_2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.solnerix.wordmaster.MelmeNoActivity;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * One class serves two roles; which fields hold what depends on the constructor used.
 */
public final class TokenRefreshListener implements Toolbar.h_2, h_2 {

    public final Object source;
    public final Object state, subtype;

    /**
     * Note the crossed assignment: source gets the FirebaseMessaging, subtype the string, state
     * the cached token.
     */
    public TokenRefreshListener(FirebaseMessaging subtype, String state, com.google.firebase.messaging.a_2.a_3 source) {
        this.source = subtype;
        this.subtype = state;
        this.state = source;
    }

    @Override // L2.h_2
    public final i c(Object result) {
        // These casts only hold for objects built with the FirebaseMessaging constructor; the
        // layout constructor would cause a ClassCastException here.
        final FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.source;
        final String str = (String) this.subtype;
        final com.google.firebase.messaging.a_2.a_3 cachedToken = (com.google.firebase.messaging.a_2.a_3) this.state;
        final String token = (String) result;
        final com.google.firebase.messaging.a_2 store = FirebaseMessaging.c(firebaseMessaging.d);
        final E3.e_2 app = firebaseMessaging.a;
        app.a();
        // The default app writes keys with no prefix; any other app prefixes keys with c().
        final String appPrefix = "[DEFAULT]".equals(app.b) ? "" : app.c();
        final String appVersion = firebaseMessaging.k.a();
        // Encoding and writing happen under the store's lock so concurrent writers cannot
        // interleave.
        synchronized (store) {
            final String encodedToken = com.google.firebase.messaging.a_2.a_3.a(System.currentTimeMillis(), token, appVersion);
            // When encoding yields null nothing is stored, but the token is still returned below.
            if (encodedToken != null) {
                final SharedPreferences.Editor edit = store.a.edit();
                edit.putString(appPrefix + "|T|" + str + "|*", encodedToken);
                // commit() writes synchronously, so the entry is on disk before the lock is
                // released.
                edit.commit();
            }
        }
        // Notify only when no token was cached or the new one differs.
        if (cachedToken == null || !token.equals(cachedToken.a)) {
            final E3.e_2 defaultApp = firebaseMessaging.a;
            defaultApp.a();
            // Only the default app broadcasts the NEW_TOKEN intent.
            if ("[DEFAULT]".equals(defaultApp.b)) {
                if (Log.isLoggable("FirebaseMessaging", 3)) {
                    defaultApp.a();
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + defaultApp.b);
                }
                final Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new n_2(firebaseMessaging.d).b(intent);
            }
        }
        return l_2.e(token);
    }

    /**
     * Layout role: state holds the activity and subtype the second layout.
     */
    public TokenRefreshListener(LinearLayout subtype, MelmeNoActivity linearLayout, LinearLayout linearLayout2) {
        this.source = subtype;
        this.state = linearLayout;
        this.subtype = linearLayout2;
    }
}
