// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a push message's payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

public class RemoteMessage {
    /** The payload. */
    public final Bundle c_4;
    /** The data map, built from the payload on first use. */
    public Map<String, String> d;
    /** The notification, built from the payload on first use. */
    public a_2 e;

    public RemoteMessage(Bundle payload) {
        c_4 = payload;
    }

    /** A message's notification. */
    public static class a_2 {
        public a_2(c.d.c.a0.v notification, Object unused) {
        }
    }
}
