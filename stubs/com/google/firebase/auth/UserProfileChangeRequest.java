// Stand-in for a Firebase Auth user request, UserProfileChangeRequest (not served here).
package com.google.firebase.auth;

public class UserProfileChangeRequest {
}
