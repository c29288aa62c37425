package firebase.auth.internal;

import android.app.Activity;

import com.google.firebase.FirebaseApp;

import java.util.concurrent.Executor;

/**
 * Base of every request FirebaseAuthClient builds; it keeps the app, user and callbacks it is
 * given.
 */
public abstract class AuthRequest {
    public FirebaseApp app;
    public AuthCallback callback;
    public c.d.c.m.n user;
    public UserAuthCallback delegate;
    public UserAuthCallback userCallback;
    public c.d.c.m.s.b_2 verificationCallbacks;
    public Activity activity;
    public Executor executor;

    public final void setApp(FirebaseApp app) {
        this.app = app;
    }

    public final void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    public final void setUser(c.d.c.m.n user) {
        this.user = user;
    }

    public final void setDelegate(UserAuthCallback delegate) {
        this.delegate = delegate;
    }

    public final void setUserCallback(UserAuthCallback userCallback) {
        this.userCallback = userCallback;
    }

    public final void setVerificationCallbacks(c.d.c.m.s.b_2 callbacks, Activity activity, Executor executor) {
        this.verificationCallbacks = callbacks;
        this.activity = activity;
        this.executor = executor;
    }
}
