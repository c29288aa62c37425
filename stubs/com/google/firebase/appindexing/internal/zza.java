// Stand-in for Firebase App Indexing's action implementation (not served here): an action nobody reads.
package com.google.firebase.appindexing.internal;

import android.os.Bundle;

import c.d.c.l.a_2;

public class zza implements a_2 {
    public zza(String type, String name, String url, String text, zzc metadata, String actionStatus, Bundle extras) {
    }
}
