/*
 * One class serves two roles, and the constructor chooses the role. As a token continuation, then
 * stores each token received in the shared preferences store and broadcasts NEW_TOKEN when the
 * token changed. As a toolbar listener, it toggles sound. All three fields are typed Object and
 * cast back per role, so calling the other role's method can throw ClassCastException.
 */
package app.melmeno.listeners;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.solnerix.wordmaster.MelmeNoActivity;
import com.solnerix.wordmaster.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenRefreshListener implements Toolbar.OnMenuItemClickListener, SuccessContinuation<String, String> {

    public final Object source;
    public final Object state, subtype;

    /**
     * Token role: source holds the FirebaseMessaging, subtype the token's subtype and state the
     * cached token.
     */
    public TokenRefreshListener(FirebaseMessaging firebaseMessaging, String subtype, String cachedToken) {
        this.source = firebaseMessaging;
        this.subtype = subtype;
        this.state = cachedToken;
    }

    @Override
    public final Task<String> then(String token) {
        final String subtype = (String) this.subtype;
        final String cachedToken = (String) this.state;
        // The messaging instance belongs to the default app, whose context holds the token store.
        final FirebaseApp app = FirebaseApp.getInstance();
        final Context context = app.getApplicationContext();
        // The shared preferences file that holds the stored tokens.
        final SharedPreferences store = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        // The default app writes keys with no prefix; any other app prefixes keys with its persistence key.
        final String appPrefix = "[DEFAULT]".equals(app.getName()) ? "" : app.getPersistenceKey();
        String appVersion;
        try {
            // If the package lookup fails, appVersion stays null, and JSONObject.put with a null
            // value leaves the appVersion key out of the record.
            appVersion = Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = null;
        }
        // Locking on the store object serializes this read-build-write step against other code
        // that locks the same instance.
        synchronized (store) {
            String encodedToken;
            try {
                // For token "abc" and versionCode 42 this yields
                // {"token":"abc","appVersion":"42","timestamp":<now>}. If building fails, nothing
                // is written.
                encodedToken = new JSONObject().put("token", token).put("appVersion", appVersion)
                        .put("timestamp", System.currentTimeMillis()).toString();
            } catch (JSONException e) {
                encodedToken = null;
            }
            if (encodedToken != null) {
                final SharedPreferences.Editor edit = store.edit();
                // For the default app with subtype "*", the key is "|T|*|*".
                edit.putString(appPrefix + "|T|" + subtype + "|*", encodedToken);
                // commit writes synchronously, so the record is stored before the broadcast and
                // before the returned task completes.
                edit.commit();
            }
        }
        // The broadcast is sent only when there was no cached token or the token differs. A cached
        // "abc" with token "abc" sends nothing, and apps other than the default never broadcast.
        if (cachedToken == null || !token.equals(cachedToken)) {
            if ("[DEFAULT]".equals(app.getName())) {
                if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                    Log.d("FirebaseMessaging", "Invoking onNewToken for app: " + app.getName());
                }
                final Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN");
                intent.putExtra("token", token);
                new FcmBroadcastProcessor(context).process(intent);
            }
        }
        // Returns a completed task carrying the same token, whether or not the record was stored.
        return Tasks.forResult(token);
    }

    /**
     * Layout role: source holds the result layout, state the activity and subtype the quiz layout.
     */
    public TokenRefreshListener(LinearLayout resultLayout, MelmeNoActivity activity, LinearLayout quizLayout) {
        this.source = resultLayout;
        this.state = activity;
        this.subtype = quizLayout;
    }

    /**
     * Layout role: the sound item toggles speech; the icon follows, and turning it back on while
     * the result screen shows restarts the reading.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Other item ids return false and are left unhandled here.
        if (item.getItemId() != R.id.menuSound) return false;
        final MelmeNoActivity activity = (MelmeNoActivity) this.state;
        // Flips the shared sound flag. From off, enabled becomes true and the icon switches to
        // volume-up.
        final boolean enabled = !MelmeNoActivity.Companion.getSoundEnabled();
        MelmeNoActivity.Companion.setSoundEnabled(enabled);
        item.setIcon(enabled ? R.drawable.ic_volume_up_black_24dp : R.drawable.ic_volume_off_black_24dp);
        if (!enabled) {
            MelmeNoActivity.SpeechHelper.INSTANCE.stop();
        } else if (((LinearLayout) this.source).getVisibility() == View.VISIBLE) {
            activity.startTextAnimation();
        }
        return true;
    }
}
