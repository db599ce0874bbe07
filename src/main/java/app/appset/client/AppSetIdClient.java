/*
 * Requests the app-set id through the AppSet.API client. It first calls availability.c with
 * 212800000, the same number AppSetServiceClient.g returns. A nonzero result fails the task at
 * once with a j2.b_2 wrapping Status 17. Otherwise it fills in a k2.k_2.a_2 request holding
 * e2.g_2.a and a z_2 built with 4 and this client, then runs it through c.
 */
package app.appset.client;

import L2.l_2;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import h.z_2;

import k2.J_2;

public final class AppSetIdClient extends j2.c_2<j2.a_2.c_2.c_3> implements e2.a_2 {
    public static final j2.a_2<j2.a_2.c_2.c_3> API = new j2.a_2<>("AppSet.API", new AppSetClientBuilder(), new j2.a_2.f_2<>());

    public final Context context;

    public final i2.f_2 availability;

    public AppSetIdClient(Context context, i2.f_2 availability) {
        super(context, API, j2.a_2.c_2.a, j2.c_2.a_2.b);
        this.context = context;
        this.availability = availability;
    }

    @Override // e2.a_2
    public final L2.i<e2.b_2> a() {
        if (this.availability.c(this.context, 212800000) != 0) {
            return l_2.d(new j2.b_2(new Status(17, null)));
        }
        k2.k_2.a_2 a2 = new k2.k_2.a_2<>();
        a2.b = true;
        a2.d = 0;
        a2.c = new i2.d_2[]{e2.g_2.a};
        a2.a = new z_2(4, this);
        // Both b and d are assigned twice, and only the later values reach J_2: false and 27601.
        a2.b = false;
        a2.d = 27601;
        return c(0, new J_2(a2, a2.c, a2.b, a2.d));
    }
}
