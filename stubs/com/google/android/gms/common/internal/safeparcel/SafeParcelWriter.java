// Stand-in for Google Play services' safe-parcel writer (not served here), in a format of its own that
// SafeParcelReader reads: each field starts with a header int holding the field id in its low 16 bits and the field's
// size in bytes in its high 16 bits; a size written later, or too large for 16 bits, is 0xFFFF there and follows as
// an int. An object is a field of id OBJECT whose size covers all its fields.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Bundle;
import android.os.Parcel;

public final class SafeParcelWriter {
    /** Field id of an object header. */
    public static final int OBJECT = 0x5350;

    private SafeParcelWriter() {
    }

    /** Starts an object; answers the position that finishObjectHeader(parcel, start) closes. */
    public static int beginObjectHeader(Parcel parcel) {
        return begin(parcel, OBJECT);
    }

    /** Closes the object or field begun at start: writes its size. */
    public static void finishObjectHeader(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    /** Writes a string field; a null one is written empty when writeNull, else left out. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(id);
            }
            return;
        }
        int start = begin(parcel, id);
        parcel.writeString(value);
        finishObjectHeader(parcel, start);
    }

    /** Writes an int field. */
    public static void writeInt(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    /** Writes a bundle field; a null one is written empty when writeNull, else left out. */
    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                parcel.writeInt(id);
            }
            return;
        }
        int start = begin(parcel, id);
        parcel.writeBundle(value);
        finishObjectHeader(parcel, start);
    }

    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(0xFFFF0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }
}
