// Stand-in for Firebase's FirebaseInstanceId (not served here): no push service, so no token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The push token: none (null). */
    public String getToken() {
        return null;
    }
}
