// Stand-in for Google Play services' PasswordSpecification (not served here): a parcelable written as an empty
// object; DEFAULT is the default specification.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PasswordSpecification extends AbstractSafeParcelable {
    public static final PasswordSpecification DEFAULT = new PasswordSpecification();

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
    }
}
