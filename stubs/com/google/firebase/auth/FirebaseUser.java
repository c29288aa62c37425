// Stand-in for Firebase Auth's FirebaseUser (not served here).
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
