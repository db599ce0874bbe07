/*
 * Decodes the one callback transaction, code 1, into a Status and an optional info parcelable,
 * then passes the outcome to the taskSource of the AppSetIdCallback this object must be. Any other
 * code returns false so that the caller reports the transaction as unhandled.
 */
package app.appset.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;

public abstract class AppSetCallbackStub extends ServiceStub {
    @Override
    public final boolean dispatchNoReply(int i, Parcel parcel) {
        if (i != 1) {
            return false;
        }
        Parcelable.Creator<Status> creator = Status.CREATOR;
        int ignored = b_2.a;
        // Each parcelable is preceded by an int flag, and a flag of 0 means null with nothing
        // further to read, so the two reads must stay in this order.
        Status status = parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
        Parcelable.Creator<e2.e_2> creator2 = e2.e_2.CREATOR;
        e2.e_2 info = parcel.readInt() == 0 ? null : creator2.createFromParcel(parcel);
        AppSetIdCallback appSetIdCallback = (AppSetIdCallback) this;
        L2.j_2 taskSource = appSetIdCallback.taskSource;
        // When status.s is zero or less, b receives an e2.b_2 built from info.r and info.s, or
        // null if info was absent; a positive s sends a j2.b_2 wrapping the status to a instead.
        if (status.s <= 0) {
            taskSource.b(info != null ? new e2.b_2(info.r, info.s) : null);
        } else {
            taskSource.a(new j2.b_2(status));
        }
        return true;
    }

    public AppSetCallbackStub(String str, int i) {
        super(str, i);
    }
}
