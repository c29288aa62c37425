// Stand-in for Google Play services' safe-parcelable base of its internal package (not served here); nothing
// parcels the classes built on it here.
package com.google.android.gms.internal;

public abstract class zzbck {
}
