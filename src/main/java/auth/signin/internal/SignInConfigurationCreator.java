/*
 * Rebuilds a SignInConfiguration from a Parcel by reading field headers up to an end position and
 * dispatching on field id. Field 2 supplies the name and field 5 the GoogleSignInOptions, read
 * through GoogleSignInOptions.CREATOR. The object is built once the position reaches the end.
 */
package auth.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.internal.zzbcl;

public final class SignInConfigurationCreator
    implements Parcelable.Creator
{

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        // The value zzbcl.zzd returns bounds the read loop below.
        int end = zzbcl.zzd(parcel);
        // Fields absent from the parcel leave these null in the result.
        String name = null;
        GoogleSignInOptions options = null;
        do
        {
            if (parcel.dataPosition() < end)
            {
                int header = parcel.readInt();
                // The low 16 bits of the header hold the field id.
                switch (0xffff & header)
                {
                // Any other field id is handed to zzbcl.zzb with its header, and reading
                // continues.
                default:
                    zzbcl.zzb(parcel, header);
                    break;

                case 2:
                    name = zzbcl.zzq(parcel, header);
                    break;

                case 5:
                    options = zzbcl.zza(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                }
                continue;
            }
            // zzbcl.zzaf receives end once the position reaches it, before construction.
            zzbcl.zzaf(parcel, end);
            return new SignInConfiguration(name, options);
        } while (true);
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new SignInConfiguration[size];
    }
}
