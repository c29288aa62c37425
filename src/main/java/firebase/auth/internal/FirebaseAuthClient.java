/*
 * Turns Firebase Auth operations into AuthRequest objects and runs them through the GoogleApi
 * superclass, which is built from FirebaseAuthApi.api and the given options. Each public method
 * creates the request subclass for its operation and sets the app on it. Depending on the
 * operation it also attaches a callback, a user with a delegate, or phone verification callbacks.
 * The request is then wrapped in AuthTaskCall and handed to doWrite or doRead. The user-bound
 * credential call picks its request type by credential class and may instead return a Task that
 * has already failed with Status 17015.
 */
package firebase.auth.internal;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zzbp;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.zzb;

import java.util.List;
import java.util.concurrent.Executor;

public final class FirebaseAuthClient extends GoogleApi<FirebaseAuthOptions> {
    public FirebaseAuthClient(Context context, FirebaseAuthOptions options) {
        super(context, FirebaseAuthApi.api, options, new zzb());
    }

    /**
     * The setters run before doWrite, so the request already carries its app and callback when it
     * is handed off; the returned Task comes straight from doWrite.
     */
    public final Task<AuthResult> createUserWithEmail(FirebaseApp app, String email, String password, AuthCallback callback) {
        AuthRequest request = new CreateUserWithEmailRequest(email, password);
        request.setApp(app);
        request.setCallback(callback);
        return doWrite(new AuthTaskCall<>(request));
    }

    public final Task<AuthResult> signInWithEmailAndPassword(FirebaseApp app, String email, String password, AuthCallback callback) {
        AuthRequest request = new SignInWithEmailRequest(email, password);
        request.setApp(app);
        request.setCallback(callback);
        return doWrite(new AuthTaskCall<>(request));
    }

    public final Task<AuthResult> signInWithCredential(FirebaseApp app, AuthCredential credential, AuthCallback callback) {
        AuthRequest request = new SignInWithCredentialRequest(credential);
        request.setApp(app);
        request.setCallback(callback);
        return doWrite(new AuthTaskCall<>(request));
    }

    public final Task<AuthResult> signInWithPhoneCredential(FirebaseApp app, PhoneAuthCredential phoneCredential, AuthCallback callback) {
        AuthRequest request = new SignInWithPhoneCredentialRequest(phoneCredential);
        request.setApp(app);
        request.setCallback(callback);
        return doWrite(new AuthTaskCall<>(request));
    }

    /**
     * The only call sent through doRead and the only one with no callback attached.
     */
    public final Task<SignInMethodQueryResult> fetchSignInMethods(FirebaseApp app, String email) {
        AuthRequest request = new FetchSignInMethodsRequest(email);
        request.setApp(app);
        return doRead(new AuthTaskCall<>(request));
    }

    /**
     * Dispatches on credential class. An EmailAuthCredential goes to UserEmailCredentialRequest
     * with no provider check. A PhoneAuthCredential is refused when the user's providers contain
     * "phone". Any other credential is refused when they contain credential.getProvider(). The
     * user is cast to InternalUser on the phone and generic paths, so another FirebaseUser class
     * fails there with ClassCastException. In each accepted case the user is set, and userCallback
     * is passed both as delegate and as user callback.
     */
    public final Task<AuthResult> signInWithCredential(FirebaseApp app, FirebaseUser user, AuthCredential credential, UserAuthCallback userCallback) {
        zzbp.zzu(app);
        zzbp.zzu(credential);
        zzbp.zzu(user);
        zzbp.zzu(userCallback);
        if (credential instanceof EmailAuthCredential) {
            EmailAuthCredential emailCredential = (EmailAuthCredential) credential;
            AuthRequest request = new UserEmailCredentialRequest(emailCredential);
            request.setApp(app);
            request.setUser(user);
            request.setDelegate(userCallback);
            request.setUserCallback(userCallback);
            return doWrite(new AuthTaskCall<>(request));
        }
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            // If the provider list is null, the check is skipped and the phone request is sent.
            List<String> providers = ((InternalUser) user).providers;
            if (providers != null) {
                if (phoneCredential == null) {
                    throw null;
                }
                // the user already has the phone provider
                if (providers.contains("phone")) {
                    // Returns a Task that has already failed, with the exception built by
                    // AuthErrors.toException; no request is created or sent.
                    return Tasks.forException(AuthErrors.toException(new Status(17015)));
                }
            }
            AuthRequest request = new UserPhoneCredentialRequest(phoneCredential);
            request.setApp(app);
            request.setUser(user);
            request.setDelegate(userCallback);
            request.setUserCallback(userCallback);
            return doWrite(new AuthTaskCall<>(request));
        }
        zzbp.zzu(app);
        zzbp.zzu(credential);
        zzbp.zzu(user);
        zzbp.zzu(userCallback);
        // Example: with providers ["password"], a credential whose getProvider() returns another
        // id is not contained, so the request is built. If it returns "password", control falls
        // through to the failed Task below.
        List<String> providers = ((InternalUser) user).providers;
        // Null providers, or a list lacking credential.getProvider(), lets the request through.
        if (providers == null || !providers.contains(credential.getProvider())) {
            AuthRequest request = new UserCredentialRequest(credential);
            request.setApp(app);
            request.setUser(user);
            request.setDelegate(userCallback);
            request.setUserCallback(userCallback);
            return doWrite(new AuthTaskCall<>(request));
        }
        // the user already has this credential's provider
        return Tasks.forException(AuthErrors.toException(new Status(17015)));
    }

    /**
     * Returns void because the Task from doWrite is dropped; outcomes reach the caller only
     * through the callbacks, which are handed to the request together with the activity and
     * executor.
     */
    public final void verifyPhoneNumberAutomatically(FirebaseApp app, PhoneAuthOptions options, PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks, Activity activity, Executor executor) {
        AuthRequest request = new VerifyPhoneNumberRequest(options);
        request.setApp(app);
        request.setVerificationCallbacks(callbacks, activity, executor);
        doWrite(new AuthTaskCall<>(request));
    }

    /**
     * Only the app is set, with no callback or user, so the caller learns the outcome only from
     * the returned Task<Void>.
     */
    public final Task<Void> sendPasswordResetEmail(FirebaseApp app, String email, ActionCodeSettings settings) {
        AuthRequest request = new SendPasswordResetEmailRequest(email, settings);
        request.setApp(app);
        return doWrite(new AuthTaskCall<>(request));
    }

    /**
     * Wraps the UserProfileChangeRequest in a VerifiedCredentialRequest. Like the user-bound
     * credential paths, it sets the user and passes userCallback both as delegate and as user
     * callback.
     */
    public final Task<Void> signInWithVerifiedCredential(FirebaseApp app, FirebaseUser user, UserProfileChangeRequest userRequest, UserAuthCallback userCallback) {
        AuthRequest request = new VerifiedCredentialRequest(userRequest);
        request.setApp(app);
        request.setUser(user);
        request.setDelegate(userCallback);
        request.setUserCallback(userCallback);
        return doWrite(new AuthTaskCall<>(request));
    }
}
