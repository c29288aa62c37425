// Stand-in for Firebase's remote config component (not served here): makes the remote config of a namespace.
package com.google.firebase.remoteconfig;

import android.content.Context;

public class RemoteConfigComponent {
    private final Context context;

    public RemoteConfigComponent(Context context) {
        this.context = context;
    }

    /** The remote config of the given namespace. */
    public FirebaseRemoteConfig get(String namespace) {
        return new FirebaseRemoteConfig(context);
    }
}
