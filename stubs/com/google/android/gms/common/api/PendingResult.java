// Stand-in for Google Play services' PendingResult (not served here): a result still to come.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
}
