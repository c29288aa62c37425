// Stand-in for Firebase App Indexing's user actions implementation (not served here): records no action.
package com.google.firebase.appindexing.internal;

import com.google.firebase.appindexing.Action;

public class UserActionsImpl extends com.google.firebase.appindexing.FirebaseUserActions {
    /** Starts (1) or ends (2) an action: nothing is recorded. */
    public void record(int kind, Action action) {
    }
}
