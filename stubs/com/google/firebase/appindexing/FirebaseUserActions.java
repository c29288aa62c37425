// Stand-in for Firebase App Indexing's FirebaseUserActions (not served here): records no action.
package com.google.firebase.appindexing;

public abstract class FirebaseUserActions {
    public static FirebaseUserActions getInstance() {
        return new com.google.firebase.appindexing.internal.UserActionsImpl();
    }
}
