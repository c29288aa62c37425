// Stand-in for Google Play services' safe-parcel reader (not served here): reads the format SafeParcelWriter writes.
package com.google.android.gms.common.internal.safeparcel;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;

public final class SafeParcelReader {
    private SafeParcelReader() {
    }

    /** Reads an object header; answers the position where the object ends. */
    public static int validateObjectHeader(Parcel parcel) {
        int header = parcel.readInt();
        int size = size(parcel, header);
        int start = parcel.dataPosition();
        if ((header & 0xFFFF) != SafeParcelWriter.OBJECT || size < 0 || start + size > parcel.dataSize()) {
            throw new BadParcelableException("Bad object header " + Integer.toHexString(header));
        }
        return start + size;
    }

    /** The size of the field whose header was just read. */
    public static int size(Parcel parcel, int header) {
        int size = header >>> 16;
        return size == 0xFFFF ? parcel.readInt() : size;
    }

    /** Reads an int field. */
    public static int readInt(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size != 4) {
            throw new BadParcelableException("Int field of size " + size);
        }
        return parcel.readInt();
    }

    /** Reads a bundle field (null when written empty). */
    public static Bundle createBundle(Parcel parcel, int header) {
        int size = size(parcel, header);
        if (size == 0) {
            return null;
        }
        int start = parcel.dataPosition();
        Bundle value = parcel.readBundle();
        parcel.setDataPosition(start + size);
        return value;
    }

    /** Skips the field whose header was just read. */
    public static void skipUnknownField(Parcel parcel, int header) {
        int size = size(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    /** Checks the reading ended at the object's end. */
    public static void ensureAtEnd(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new BadParcelableException("Read to " + parcel.dataPosition() + ", object ends at " + end);
        }
    }
}
