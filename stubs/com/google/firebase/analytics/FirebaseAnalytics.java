// Stand-in for Firebase Analytics (not served here): takes events, records and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import com.google.firebase.FirebaseApp;

import android.os.Bundle;

public class FirebaseAnalytics {
    private FirebaseAnalytics() {
    }

    /** The analytics of the given context's application; hands that context to the Firebase app. */
    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseApp.initializeApp(context);
        return new FirebaseAnalytics();
    }

    /** Logs an event: nothing is recorded. */
    public void logEvent(String name, Bundle params) {
    }
}
