// Stand-in for Firebase's remote config, FirebaseRemoteConfig (not served here): answers from the defaults it is given.
package c.d.c.d0;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;
import com.google.android.gms.tasks.TaskExecutors;
import c.d.c.d0.s.e_2;
import c.d.c.d0.s.f_2;

import java.util.concurrent.Executor;

public class g_2 {
    public final Context a;
    /** Where listeners on the stores run. */
    public final Executor c_4 = TaskExecutors.MAIN_THREAD;
    /** Fetched values: nothing is ever fetched. */
    public final e_2 d = new e_2();
    /** Activated values. */
    public final e_2 e = new e_2();
    /** Default values. */
    public final e_2 f = new e_2();
    /** Fetches the values from the server. */
    public final Fetcher g = new Fetcher();

    g_2(Context context) {
        a = context;
    }

    /** Whether the fetched values differ from the activated ones (nothing is fetched here). */
    public static boolean a(f_2 fetched, f_2 activated) {
        return fetched != activated;
    }

    /** The default value of the key, or "" for a key that has none. */
    public String a(String key) {
        f_2 defaults = f.c();
        return defaults == null ? "" : defaults.a.optString(key, "");
    }

    public static class Fetcher {
        /** Fetches when the last fetch is older than the interval: no server, so it completes at once. */
        public Task<Void> a(long minimumIntervalSeconds) {
            TaskImpl<Void> task = new TaskImpl<>();
            task.setResult(null);
            return task;
        }
    }
}
