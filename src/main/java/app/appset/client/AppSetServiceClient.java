/*
 * Describes the app-set service binding to the l2.f_2 base: the start action to bind with, the
 * interface descriptor, the version number 212800000 and the e2.g_2.b array. It also turns the
 * bound IBinder into an e_2 interface.
 */
package app.appset.client;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

public final class AppSetServiceClient extends l2.f_2 {
    @Override // l2.f_2
    public final int g() {
        return 212800000;
    }

    @Override // l2.f_2
    public final IInterface r(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.appset.internal.IAppSetService");
        // queryLocalInterface returns the local object when a matching interface lives in this
        // process; otherwise e_2 wraps the raw binder. A null binder yields null.
        return localInterface instanceof e_2 ? (e_2) localInterface : new e_2(iBinder);
    }

    @Override // l2.f_2
    public final i2.d_2[] t() {
        return e2.g_2.b;
    }

    @Override // l2.f_2
    public final String x() {
        return "com.google.android.gms.appset.internal.IAppSetService";
    }

    @Override // l2.f_2
    public final String y() {
        return "com.google.android.gms.appset.service.START";
    }

    @Override // l2.f_2
    public final boolean z() {
        return true;
    }

    public AppSetServiceClient(Context context, Looper looper, int i, l2.c_2 settings, k2.c_2 callbacks, k2.i failureListener) {
        super(context, looper, i, settings, callbacks, failureListener);
    }
}
