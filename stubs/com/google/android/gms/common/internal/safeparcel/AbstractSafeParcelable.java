// Stand-in for Google Play services' AbstractSafeParcelable (not served here): a Parcelable written as fields with ids.
package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcelable;

public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
