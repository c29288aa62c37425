// Stand-in for Firebase Auth's ActionCodeSettings (not served here).
package com.google.firebase.auth;

public class ActionCodeSettings {
}
