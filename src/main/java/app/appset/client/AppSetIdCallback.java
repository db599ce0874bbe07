/*
 * Holds the task source that AppSetCallbackStub completes; variant 0 sends incoming transactions
 * to dispatchNoReply.
 */
package app.appset.client;

public final class AppSetIdCallback extends AppSetCallbackStub {
    public final L2.j_2 taskSource;

    public AppSetIdCallback(L2.j_2 taskSource) {
        super("com.google.android.gms.appset.internal.IAppSetIdCallback", 0);
        this.taskSource = taskSource;
    }
}
