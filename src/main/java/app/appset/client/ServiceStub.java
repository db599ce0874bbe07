/*
 * Base Binder for the app-set callback. It fixes the interface descriptor at construction and
 * routes incoming transactions to one of two dispatch hooks chosen by variant. Variant 1 attaches
 * the descriptor passed in, and any other variant attaches the fixed IAppSetIdCallback descriptor.
 * Variant 0 sends calls to dispatchNoReply and every other variant sends them to
 * dispatchWithReply.
 */
package app.appset.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {

    /**
     * Final, so the descriptor and the dispatch route chosen here never change after construction.
     */
    public final int variant;

    public ServiceStub(String string, int variant) {
        super();
        this.variant = variant;
        switch (variant) {
            case 1: {
                this.attachInterface(this, string);
                return;
            }
            default:
                break;
        }
        this.attachInterface(this, "com.google.android.gms.appset.internal.IAppSetIdCallback");
    }

    public boolean dispatchWithReply(int n, Parcel parcel, Parcel parcel2) {
        // Both base hooks throw NullPointerException, so a subclass must override the hook its
        // variant reaches.
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    public boolean dispatchNoReply(int n, Parcel parcel) {
        throw null;
    }

    @Override
    public final boolean onTransact(int n, Parcel parcel, Parcel parcel2, int n2) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder first
        switch (this.variant) {
            case 0: {
                if (n <= 0xFFFFFF) {
                    // enforceInterface throws SecurityException when the caller's interface token
                    // differs from the attached descriptor.
                    parcel.enforceInterface(this.getInterfaceDescriptor());
                } else if (super.onTransact(n, parcel, parcel2, n2)) {
                    return true;
                }
                // A system code that Binder does not handle still falls through to the dispatch
                // hook.
                return this.dispatchNoReply(n, parcel);
            }
            default: {
                if (n <= 0xFFFFFF) {
                    parcel.enforceInterface(this.getInterfaceDescriptor());
                } else if (super.onTransact(n, parcel, parcel2, n2)) {
                    return true;
                }
                return this.dispatchWithReply(n, parcel, parcel2);
            }
        }
    }
}
