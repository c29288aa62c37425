/*
 * For each incoming message, fills in the message's data map and its notification when they are
 * still unset, deriving both from the message's raw bundle.
 */
package com.ixlaria;

import android.os.Bundle;

import androidx.collection.ArrayMap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.NotificationParams;
import com.google.firebase.messaging.RemoteMessage;


public class FBNotificationService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Lazily builds the message's data map and notification; the results are not used further.
        if (remoteMessage.data == null) {
            Bundle bundle = remoteMessage.bundle;
            ArrayMap<String, String> data = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    // Only String values are kept, and messaging metadata is dropped: keys
                    // starting with "google." or "gcm.", plus "from", "message_type" and
                    // "collapse_key". For example, a bundle holding "gcm.n.title" and "speed"
                    // yields a map containing only "speed".
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, stringValue);
                    }
                }
            }
            remoteMessage.data = data;
        }
        remoteMessage.data.size();
        // A notification object is built only if none exists yet and the bundle carries
        // notification parameters.
        if (remoteMessage.notification == null && NotificationParams.isNotification(remoteMessage.bundle)) {
            remoteMessage.notification = new RemoteMessage.Notification(new NotificationParams(remoteMessage.bundle), null);
        }
    }
}
