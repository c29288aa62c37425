// Stand-in for Google Play services' safe-parcel reader under its internal spelling (not served here); the format
// is SafeParcelReader's.
package com.google.android.gms.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class zzbcl {
    private zzbcl() {
    }

    /** Reads an object header; answers the position where the object ends. */
    public static int zzd(Parcel parcel) {
        return SafeParcelReader.validateObjectHeader(parcel);
    }

    /** Skips the field whose header was just read. */
    public static void zzb(Parcel parcel, int header) {
        SafeParcelReader.skipUnknownField(parcel, header);
    }

    /** Reads a string field (null when written empty). */
    public static String zzq(Parcel parcel, int header) {
        int size = SafeParcelReader.size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        String value = parcel.readString();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Reads a parcelable field through its creator (null when written empty). */
    public static <T> T zza(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = SafeParcelReader.size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Checks the reading ended at the object's end. */
    public static void zzaf(Parcel parcel, int end) {
        SafeParcelReader.ensureAtEnd(parcel, end);
    }
}
