/*
 * Wraps AppSetIdClient and chains a p_2 continuation, built with 3 and this repository, onto the
 * task the client returns.
 */
package app.appset.client;

import L2.v_2;

import android.content.Context;

import androidx.lifecycle.p_2;

public final class AppSetIdRepository implements e2.a_2 {
    public final AppSetIdClient impl;

    public final g_2 storage;

    public AppSetIdRepository(Context context) {
        this.impl = new AppSetIdClient(context, i2.f_2.b);
        // Locking on the class means the shared g_2 is created only once per process, from the
        // application context rather than from the context the caller passed in.
        synchronized (g_2.class) {
            if (g_2.c == null) {
                g_2.c = new g_2(context.getApplicationContext());
            }
            this.storage = g_2.c;
        }
    }

    @Override // e2.a_2
    public final L2.i<e2.b_2> a() {
        L2.i<e2.b_2> task = this.impl.a();
        p_2 continuation = new p_2(3, this);
        v_2 taskImpl = (v_2) task;
        // getClass() throws NullPointerException if the client returned no task, and the cast
        // above requires the task to be a v_2.
        taskImpl.getClass();
        return taskImpl.g(L2.k_2.a, continuation);
    }
}
