// Stand-in for Google Play services' safe-parcelable serializer (not served here): puts a parcelable's bytes in an
// intent extra.
package com.google.android.gms.internal;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class zzbcp {
    private zzbcp() {
    }

    public static void zza(Parcelable parcelable, Intent intent, String name) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        intent.putExtra(name, parcel.marshall());
        parcel.recycle();
    }
}
