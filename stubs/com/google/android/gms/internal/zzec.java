// Stand-in for Google Play services' binder stub base (not served here): a Binder that is its own interface.
package com.google.android.gms.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class zzec extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
