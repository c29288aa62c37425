/*
 * Rebuilds a GoogleSignInOptionsExtensionParcelable from a SafeParcel-encoded Parcel. It reads the
 * object header to learn where the data ends, then reads field headers and dispatches on field id
 * until that position. Each recognised id fills one constructor argument, and the object is built
 * only after the end is checked.
 */
package auth.signin.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class OptionsExtensionCreator
    implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // Absolute parcel position where this object's data ends; the loop stops once dataPosition
        // reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields missing from the parcel keep these defaults: 0, 0 and a null bundle.
        int firstValue = 0;
        int secondValue = 0;
        Bundle bundle = null;
        do
        {
            if (parcel.dataPosition() < end)
            {
                int header = parcel.readInt();
                // The low 16 bits of the header hold the field id.
                switch (0xffff & header)
                {
                // Case order is irrelevant: id 2 fills the second constructor argument and id 1
                // the first.
                case 2:
                    secondValue = SafeParcelReader.readInt(parcel, header);
                    break;

                case 1:
                    firstValue = SafeParcelReader.readInt(parcel, header);
                    break;

                case 3:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;

                default:
                    // An unrecognised id is skipped past rather than failing, so later known
                    // fields are still read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                }
                continue;
            }
            // Checks that reading stopped exactly at end before the object is constructed.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new GoogleSignInOptionsExtensionParcelable(firstValue, secondValue, bundle);
        } while (true);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new GoogleSignInOptionsExtensionParcelable[size];
    }
}
