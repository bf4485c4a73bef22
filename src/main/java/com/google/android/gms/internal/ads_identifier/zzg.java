/*
 * Implements the three remote calls as binder transactions under one fixed interface descriptor,
 * using transaction codes 1, 2 and 6.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg extends zza implements zze {
    zzg(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final String b() throws RemoteException {
        // u1 has already recycled the request, so only the reply is recycled here, after its
        // string is read.
        Parcel transact = u1(1, O0());
        String readString = transact.readString();
        transact.recycle();
        return readString;
    }

    @Override
    public final boolean a6(boolean z) throws RemoteException {
        Parcel obtainParcel = O0();
        // The flag is written after the interface token that O0 put in, so it follows the token in
        // the request.
        zzc.a(obtainParcel, z);
        Parcel transact = u1(2, obtainParcel);
        boolean b = zzc.b(transact);
        transact.recycle();
        return b;
    }

    @Override
    public final boolean b0() throws RemoteException {
        Parcel transact = u1(6, O0());
        boolean b = zzc.b(transact);
        transact.recycle();
        return b;
    }
}
