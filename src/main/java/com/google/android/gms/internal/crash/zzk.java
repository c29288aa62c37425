package com.google.android.gms.internal.crash;

import android.os.Parcel;
import android.os.Parcelable;

import c.d.b.b.g.o.v.b_2;
import c.d.b.b.k.f.h_2;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Parcelable pair of two strings, written as field ids 2 and 3.
 */
public final class zzk extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzk> CREATOR = new h_2();

    public String c_4;

    public String d;

    public zzk(String c_4, String d) {
        this.c_4 = c_4;
        this.d = d;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = b_2.a(parcel);
        // Ids 2 and 3 define the parcel layout; renumbering them changes what a reader of this
        // parcel receives.
        b_2.a(parcel, 2, this.c_4, false);
        b_2.a(parcel, 3, this.d, false);
        b_2.b(parcel, start);
    }
}
