// Stand-in for Google Play services' creator of the crash pair zzk (not served here): reads the string fields 2
// and 3 that zzk writes.
package com.google.android.gms.internal.crash;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.internal.zzbcl;

/**
 * Walks fields until the object's end, skipping unknown ids, then checks reading stopped exactly
 * there before building the pair.
 */
public final class ZzkCreator implements Parcelable.Creator<zzk> {
    @Override
    public zzk createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        while (parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch (header & 0xFFFF) {
                case 2:
                    first = zzbcl.zzq(parcel, header);
                    break;
                case 3:
                    second = zzbcl.zzq(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzk(first, second);
    }

    @Override
    public zzk[] newArray(int size) {
        return new zzk[size];
    }
}
