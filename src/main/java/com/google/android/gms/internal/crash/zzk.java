package com.google.android.gms.internal.crash;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Parcelable pair of two strings, written as field ids 2 and 3.
 */
public final class zzk extends AbstractSafeParcelable {
    public static final Parcelable.Creator<zzk> CREATOR = new ZzkCreator();

    public String c_4;

    public String d;

    public zzk(String c_4, String d) {
        this.c_4 = c_4;
        this.d = d;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int start = SafeParcelWriter.a(parcel);
        // Ids 2 and 3 define the parcel layout; renumbering them changes what a reader of this
        // parcel receives.
        SafeParcelWriter.a(parcel, 2, this.c_4, false);
        SafeParcelWriter.a(parcel, 3, this.d, false);
        SafeParcelWriter.b(parcel, start);
    }
}
