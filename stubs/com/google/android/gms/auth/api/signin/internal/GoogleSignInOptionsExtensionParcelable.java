// Stand-in for Google Play services' GoogleSignInOptionsExtensionParcelable (not served here): keeps what it is given.
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

public class GoogleSignInOptionsExtensionParcelable {
    public final int firstValue;
    public final int secondValue;
    public final Bundle bundle;

    public GoogleSignInOptionsExtensionParcelable(int firstValue, int secondValue, Bundle bundle) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.bundle = bundle;
    }
}
