// Stand-in for Firebase Auth's SignInMethodQueryResult (not served here).
package com.google.firebase.auth;

public interface SignInMethodQueryResult {
}
