// Stand-in for Google Play services' PasswordSpecification (not served here): a parcelable written as an empty
// object; h is the default specification.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;

import c.d.b.b.g.o.v.b_2;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class PasswordSpecification extends AbstractSafeParcelable {
    public static final PasswordSpecification h = new PasswordSpecification();

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        b_2.b(parcel, b_2.a(parcel));
    }
}
