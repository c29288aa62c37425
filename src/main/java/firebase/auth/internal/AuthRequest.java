/*
 * Holds the context shared by every auth request in mutable public fields: the FirebaseApp, a
 * result callback, the current user, two UserAuthCallback slots, and the phone verification
 * callbacks with their Activity and Executor. The request classes here add only their own fixed
 * data. Each setter just stores its argument, so any field not set stays null.
 */
package firebase.auth.internal;

import android.app.Activity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.Executor;

/**
 * Base of every request FirebaseAuthClient builds; it keeps the app, user and callbacks it is
 * given.
 */
public abstract class AuthRequest {
    public FirebaseApp app;
    public AuthCallback callback;
    public FirebaseUser user;
    public UserAuthCallback delegate;
    public UserAuthCallback userCallback;
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    public Activity activity;
    public Executor executor;

    public final void setApp(FirebaseApp app) {
        this.app = app;
    }

    public final void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public final void setUser(FirebaseUser user) {
        this.user = user;
    }

    public final void setDelegate(UserAuthCallback delegate) {
        this.delegate = delegate;
    }

    public final void setUserCallback(UserAuthCallback userCallback) {
        this.userCallback = userCallback;
    }

    /**
     * Sets the phone verification callbacks, the Activity and the Executor in one call, so all
     * three are always replaced together.
     */
    public final void setVerificationCallbacks(PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks, Activity activity, Executor executor) {
        this.verificationCallbacks = callbacks;
        this.activity = activity;
        this.executor = executor;
    }
}
