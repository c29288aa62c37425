// Stand-in for Firebase App Indexing's action metadata (not served here): metadata nobody reads.
package com.google.firebase.appindexing.internal;

public class zzc {
    public zzc(boolean upload) {
    }
}
