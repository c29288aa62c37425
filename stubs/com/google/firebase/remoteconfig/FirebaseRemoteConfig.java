// Stand-in for Firebase's remote config, FirebaseRemoteConfig (not served here): answers from the defaults it is given.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.util.concurrent.Executor;

public class FirebaseRemoteConfig {
    public final Context context;
    /** Where listeners on the stores run. */
    public final Executor executor = TaskExecutors.MAIN_THREAD;
    /** Fetched values: nothing is ever fetched. */
    public final ConfigCacheClient fetchedConfigsCache = new ConfigCacheClient();
    /** Activated values. */
    public final ConfigCacheClient activatedConfigsCache = new ConfigCacheClient();
    /** Default values. */
    public final ConfigCacheClient defaultConfigsCache = new ConfigCacheClient();
    /** Fetches the values from the server. */
    public final ConfigFetchHandler fetchHandler = new ConfigFetchHandler();

    FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** Whether the fetched values differ from the activated ones (nothing is fetched here). */
    public static boolean isFetchedFresh(ConfigContainer fetched, ConfigContainer activated) {
        return fetched != activated;
    }

    /** The default value of the key, or "" for a key that has none. */
    public String getString(String key) {
        ConfigContainer defaults = defaultConfigsCache.getBlocking();
        return defaults == null ? "" : defaults.configs.optString(key, "");
    }

    public static class ConfigFetchHandler {
        /** Fetches when the last fetch is older than the interval: no server, so it completes at once. */
        public Task<Void> fetch(long minimumIntervalSeconds) {
            TaskImpl<Void> task = new TaskImpl<>();
            task.setResult(null);
            return task;
        }
    }
}
