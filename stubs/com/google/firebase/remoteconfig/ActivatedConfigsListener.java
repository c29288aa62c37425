// Stand-in for Firebase remote config's listener on activated values (not served here): does nothing.
package com.google.firebase.remoteconfig;

import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.function.Consumer;

public class ActivatedConfigsListener implements Consumer<ConfigContainer> {
    public ActivatedConfigsListener(FirebaseRemoteConfig config) {
    }

    @Override
    public void accept(ConfigContainer activated) {
    }
}
