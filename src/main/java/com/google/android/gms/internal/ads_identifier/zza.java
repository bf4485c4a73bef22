/*
 * Wraps a binder and an interface descriptor so subclasses can make remote calls. O0 starts a
 * request parcel that carries the descriptor as its interface token, and u1 sends it, checks the
 * reply for a remote exception and returns the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {

    private final IBinder b;
    private final String c;

    protected zza(IBinder binder, String descriptor) {
        this.b = binder;
        this.c = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return b;
    }

    protected final Parcel O0() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(c);
        return obtain;
    }

    /**
     * The request parcel is recycled in every case, so callers must not touch it afterwards. On a
     * RuntimeException, including one rethrown by readException, the reply is recycled before the
     * rethrow; otherwise the caller owns the reply and must recycle it.
     */
    protected final Parcel u1(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.b.transact(i, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        } catch (RuntimeException e) {
            obtain.recycle();
            throw e;
        } finally {
            parcel.recycle();
        }
    }
}
