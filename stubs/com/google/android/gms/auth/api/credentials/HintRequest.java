// Stand-in for Google Play services' HintRequest (not served here): a parcelable written as an empty object.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;

import c.d.b.b.g.o.v.b_2;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public class HintRequest extends AbstractSafeParcelable {
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        b_2.b(parcel, b_2.a(parcel));
    }
}
