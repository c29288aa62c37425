// Stand-in for Firebase App Indexing's action implementation (not served here): an action nobody reads.
package com.google.firebase.appindexing.internal;

import android.os.Bundle;

import com.google.firebase.appindexing.Action;

public class zza implements Action {
    public zza(String type, String name, String url, String text, zzc metadata, String actionStatus, Bundle extras) {
    }
}
