// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a push message's payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    /** The payload. */
    public final Bundle bundle;
    /** The data map, built from the payload on first use. */
    public Map<String, String> data;
    /** The notification, built from the payload on first use. */
    public Notification notification;

    public RemoteMessage(Bundle payload) {
        bundle = payload;
    }

    /** A message's notification. */
    public static class Notification {
        public Notification(NotificationParams notification, Object unused) {
        }
    }
}
