// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): a service no message reaches.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** A message arrived. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
