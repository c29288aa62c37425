// Stand-in for Google Play services' api call (not served here): a pending result bound to an api and a client.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public abstract class zzm<R extends Result, A> extends PendingResult<R> {
    public zzm(Api<?> api, GoogleApiClient apiClient) {
    }
}
