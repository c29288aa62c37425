// Stand-in for Google Play services' SignInConfiguration (not served here): keeps what it is given.
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public class SignInConfiguration {
    public final String name;
    public final GoogleSignInOptions options;

    public SignInConfiguration(String name, GoogleSignInOptions options) {
        this.name = name;
        this.options = options;
    }
}
