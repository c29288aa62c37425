// Stand-in for Google Play services' client of a remote service (not served here); it connects to nothing.
package com.google.android.gms.common.internal;

public abstract class zzaa<T> {
}
