package com.google.android.gms.internal.ads_identifier;

import android.os.Parcel;

// Stands in for the Play services parcel helper (not served): a boolean travels as an int, 1 or 0.
public class zzc {

    public static void a(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    public static boolean b(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
