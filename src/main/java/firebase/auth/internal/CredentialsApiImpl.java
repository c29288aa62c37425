/*
 * Implements the Play services CredentialsApi by turning each call into either a client task or an
 * intent. request hands a RetrieveHintsTask to the client, and save and delete hand over
 * SaveCredentialTask and DeleteCredentialTask. Each of these tasks stores its argument and is tied
 * to Auth.CREDENTIALS_API through the CredentialsTask constructor. getHintPickerIntent builds no
 * task and returns a PendingIntent for a PICKER activity instead.
 */
package firebase.auth.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.PasswordSpecification;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzbp;
import com.google.android.gms.internal.zzbcp;

public final class CredentialsApiImpl implements CredentialsApi {
    /**
     * Unlike save and delete, which go through execute, request goes through enqueue; the result
     * type is CredentialRequestResult, not Status.
     */
    public final PendingResult<CredentialRequestResult> request(GoogleApiClient apiClient, CredentialRequest request) {
        return apiClient.enqueue(new RetrieveHintsTask(apiClient, request));
    }

    /**
     * Passes the hasApi result and a message to zzbp.zzb, then fetches the client by key. It
     * builds the PICKER intent with hint request version 2, request type "Hints" and a null
     * claimed calling package. PasswordSpecification.DEFAULT and the caller's HintRequest then
     * each go to zzbcp.zza together with the intent and their own extra key.
     */
    public final PendingIntent getHintPickerIntent(GoogleApiClient apiClient, HintRequest hintRequest) {
        boolean credentialsApiAdded = apiClient.hasApi(Auth.CREDENTIALS_API);
        zzbp.zzb(credentialsApiAdded, "Auth.CREDENTIALS_API must be added to GoogleApiClient to use this API");
        // The intent is built only when the client under CREDENTIALS_CLIENT_KEY is non-null; a
        // client of any other class fails the cast with ClassCastException.
        if ((CredentialsApiClient) apiClient.getClient(Auth.CREDENTIALS_CLIENT_KEY) != null) {
            Context context = apiClient.getContext();
            zzbp.zzb(context, "context must not be null");
            zzbp.zzb(hintRequest, "request must not be null");
            Intent intent = new Intent("com.google.android.gms.auth.api.credentials.PICKER").putExtra("com.google.android.gms.credentials.hintRequestVersion", 2).putExtra("com.google.android.gms.credentials.RequestType", "Hints").putExtra("com.google.android.gms.credentials.ClaimedCallingPackage", (String) null);
            zzbcp.zza(PasswordSpecification.DEFAULT, intent, "com.google.android.gms.credentials.PasswordSpecification");
            zzbcp.zza(hintRequest, intent, "com.google.android.gms.credentials.HintRequest");
            // Request code 2000; FLAG_CANCEL_CURRENT replaces any matching pending intent.
            return PendingIntent.getActivity(context, 2000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        throw null;
    }

    public final PendingResult<Status> save(GoogleApiClient apiClient, Credential credential) {
        return apiClient.execute(new SaveCredentialTask(apiClient, credential));
    }

    public final PendingResult<Status> delete(GoogleApiClient apiClient, Credential credential) {
        return apiClient.execute(new DeleteCredentialTask(apiClient, credential));
    }
}
