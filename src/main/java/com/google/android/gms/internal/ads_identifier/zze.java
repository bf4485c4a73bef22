package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Declares three remote calls, each able to fail with RemoteException; zzg implements them over a
 * binder.
 */
public interface zze extends IInterface {
    boolean a6(boolean b) throws RemoteException;

    String b() throws RemoteException;

    boolean b0() throws RemoteException;
}
