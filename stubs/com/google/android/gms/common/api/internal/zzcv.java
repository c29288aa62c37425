// Stand-in for Google Play services' sign-in connection listener (not served here): offered to each api client,
// which calls it back once its sign-in is complete.
package com.google.android.gms.common.api.internal;

public interface zzcv {
    void onComplete();
}
