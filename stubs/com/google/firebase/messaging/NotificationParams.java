// Stand-in for Firebase Cloud Messaging's notification payload reader (not served here): tells whether a payload holds a notification.
package com.google.firebase.messaging;

import android.os.Bundle;

public class NotificationParams {
    public NotificationParams(Bundle payload) {
    }

    /** Whether the payload carries a notification: it has "gcm.n." keys. */
    public static boolean isNotification(Bundle payload) {
        for (String key : payload.keySet()) {
            if (key.startsWith("gcm.n.")) {
                return true;
            }
        }
        return false;
    }
}
