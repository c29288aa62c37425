// Stand-in for Firebase Cloud Messaging's notification payload reader (not served here): tells whether a payload holds a notification.
package c.d.c.a0;

import android.os.Bundle;

public class v {
    public v(Bundle payload) {
    }

    /** Whether the payload carries a notification: it has "gcm.n." keys. */
    public static boolean a(Bundle payload) {
        for (String key : payload.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return true;
            }
        }
        return false;
    }
}
