package firebase.auth.internal;

/**
 * One request as submitted to the auth client; ResultT names what its task yields.
 */
public final class AuthTaskCall<ResultT> implements ResultProvider<ResultT> {
    public final AuthRequest request;

    public AuthTaskCall(AuthRequest request) {
        this.request = request;
    }
}
