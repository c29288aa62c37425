package com.ixlaria;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import c.d.c.a0.v;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FBNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Lazily builds the message's data map and notification; the results are not used further.
        if (remoteMessage.d == null) {
            Bundle bundle = remoteMessage.c_4;
            ArrayMap<String, String> data = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    // Google and GCM prefixed keys, plus from, message_type and collapse_key, are
                    // kept out of the data map. Non-string values are skipped too.
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, stringValue);
                    }
                }
            }
            // Stored on the message so later calls reuse the map rather than rebuilding it.
            remoteMessage.d = data;
        }
        remoteMessage.d.size();
        // A notification object is built only when none exists yet and the payload qualifies.
        if (remoteMessage.e == null && v.a(remoteMessage.c_4)) {
            remoteMessage.e = new RemoteMessage.a_2(new v(remoteMessage.c_4), null);
        }
    }
}
