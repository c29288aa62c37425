/*
 * Tests the FirebaseAuthClient that FirebaseAuthApi.createClient returns. Each auth call is
 * expected to append an AuthTaskCall to client.calls, and submitted() reads its request back by
 * index so the tests can check that the fields hold the arguments by identity. The linking test
 * checks a local refusal: a credential whose provider the user already has fails its task with a
 * message containing 17015, and nothing is appended to calls.
 */
package firebase.auth.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskImpl;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

import java.util.Arrays;

import org.junit.Test;

public class FirebaseAuthClientTest {
    /**
     * JUnit builds a new test instance per test, so calls starts empty and index 0 is always that
     * test's first submission.
     */
    private final FirebaseAuthClient client = FirebaseAuthApi.createClient(null, new FirebaseAuthOptions("key"));
    private final FirebaseApp app = FirebaseApp.getInstance();
    /**
     * Nothing is overridden; the tests only compare this callback by identity.
     */
    private final AuthCallback callback = new AuthCallback() {
    };

    /**
     * A ClassCastException or IndexOutOfBoundsException here means the expected call was never
     * submitted.
     */
    private AuthRequest submitted(int index) {
        return ((AuthTaskCall<?>) client.calls.get(index)).request;
    }

    /**
     * Gives a credential for any provider string, so a test can pick a provider the user has or
     * lacks.
     */
    private static AuthCredential credentialOf(String provider) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return provider;
            }
        };
    }

    @Test
    public void createUserWithEmailSubmitsItsRequest() {
        Task<AuthResult> task = client.createUserWithEmail(app, "a@example.com", "secret", callback);
        CreateUserWithEmailRequest request = (CreateUserWithEmailRequest) submitted(0);
        assertEquals("a@example.com", request.email);
        assertEquals("secret", request.password);
        assertSame(app, request.app);
        assertSame(callback, request.callback);
        // No server answers the stand-in client.
        assertFalse(task.isSuccessful());
    }

    @Test
    public void signInWithEmailAndPasswordSubmitsItsRequest() {
        client.signInWithEmailAndPassword(app, "b@example.com", "pw", callback);
        SignInWithEmailRequest request = (SignInWithEmailRequest) submitted(0);
        assertEquals("b@example.com", request.email);
        assertEquals("pw", request.password);
        assertSame(callback, request.callback);
    }

    @Test
    public void fetchSignInMethodsSubmitsItsRequestWithNoCallback() {
        client.fetchSignInMethods(app, "c@example.com");
        FetchSignInMethodsRequest request = (FetchSignInMethodsRequest) submitted(0);
        assertEquals("c@example.com", request.email);
        assertSame(app, request.app);
        // fetchSignInMethods takes no callback, so the request carries null.
        assertNull(request.callback);
    }

    @Test
    public void verifyPhoneNumberSubmitsTheNumberTimeoutAndFlag() {
        // Two calls are made in order, so their requests land at indices 0 and 1.
        client.verifyPhoneNumberAutomatically(app, new PhoneAuthOptions("+15550001", 60L, false), null, null, null);
        client.verifyPhoneNumberAutomatically(app, new PhoneAuthOptions("+15550002", 30L, true), null, null, null);
        PhoneAuthOptions first = ((VerifyPhoneNumberRequest) submitted(0)).options;
        PhoneAuthOptions second = ((VerifyPhoneNumberRequest) submitted(1)).options;
        // Joining the fields lets one assert compare all three, for example "+15550001 60 false".
        assertEquals("+15550001 60 false", first.phoneNumber + " " + first.timeout + " " + first.forceResend);
        assertEquals("+15550002 30 true", second.phoneNumber + " " + second.timeout + " " + second.forceResend);
    }

    @Test
    public void linkingAProviderTheUserHasIsRefusedLocallyWith17015() {
        InternalUser user = new InternalUser();
        user.providers = Arrays.asList("phone", "google.com", "password");
        UserAuthCallback userCallback = new UserAuthCallback() {
        };
        // PhoneAuthCredential is expected to match the user's "phone" entry, and
        // credentialOf("google.com") matches the user's "google.com" entry, so both are refused.
        for (AuthCredential linked : new AuthCredential[] {new PhoneAuthCredential(), credentialOf("google.com")}) {
            TaskImpl<AuthResult> task = (TaskImpl<AuthResult>) client.signInWithCredential(app, user, linked, userCallback);
            assertTrue(task.getException().getMessage().contains("17015"));
        }
        // An empty list shows the refusal happened before anything was submitted.
        assertTrue(client.calls.isEmpty());

        // Email credentials skip the check; a provider the user lacks goes ahead.
        EmailAuthCredential email = new EmailAuthCredential();
        // Even though the user has "password", the email credential is submitted, as a
        // UserEmailCredentialRequest at index 0.
        client.signInWithCredential(app, user, email, userCallback);
        assertSame(email, ((UserEmailCredentialRequest) submitted(0)).emailCredential);
        AuthCredential other = credentialOf("github.com");
        // "github.com" is not among the user's providers, so this becomes a UserCredentialRequest
        // at index 1.
        client.signInWithCredential(app, user, other, userCallback);
        UserCredentialRequest request = (UserCredentialRequest) submitted(1);
        assertSame(other, request.credential);
        assertSame(user, request.user);
        // The same callback is expected as both the delegate and the userCallback.
        assertSame(userCallback, request.delegate);
        assertSame(userCallback, request.userCallback);
    }
}
