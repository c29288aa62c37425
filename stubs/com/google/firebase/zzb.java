// Stand-in for Firebase's status-to-exception mapper handed to an api client (not served here).
package com.google.firebase;

public final class zzb {
}
