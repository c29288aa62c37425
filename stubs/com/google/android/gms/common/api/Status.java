// Stand-in for Google Play services' Status (not served here): the result code of a call.
package com.google.android.gms.common.api;

import c.d.b.b.g.k.j;

public final class Status implements j {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
