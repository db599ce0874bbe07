/*
 * Builds the AppSetServiceClient for AppSet.API, passing 300 as its int argument and forwarding
 * the settings, callbacks and failure listener; the options value is not used.
 */
package app.appset.client;

import android.content.Context;
import android.os.Looper;

public final class AppSetClientBuilder extends j2.a_2.a_3<AppSetServiceClient, j2.a_2.c_2.c_3> {
    @Override // j2.a_2.a_3
    public final j2.a_2.e_2 b(Context context, Looper looper, l2.c_2 settings, j2.a_2.c_2.c_3 options, k2.c_2 callbacks, k2.i failureListener) {
        return new AppSetServiceClient(context, looper, 300, settings, callbacks, failureListener);
    }
}
