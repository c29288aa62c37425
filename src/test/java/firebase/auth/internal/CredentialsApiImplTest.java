/*
 * Tests CredentialsApiImpl under Robolectric. Each test builds a GoogleApiClient whose client map
 * holds a credentials client under Auth.CREDENTIALS_API and passes it to the api. The tests check
 * the hint picker PendingIntent and its saved intent, the exceptions raised when the api or its
 * client is missing, and that save, delete and request return tasks holding the exact argument
 * they were given.
 */
package firebase.auth.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class CredentialsApiImplTest {
    private final CredentialsApiImpl api = new CredentialsApiImpl();
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Registers the given object under Auth.CREDENTIALS_API; passing null keeps the key with a
     * null value, which is how the missing-client case is reached.
     */
    private GoogleApiClient clientWith(Object credentialsClient) {
        Map<Api<?>, Object> clients = new HashMap<>();
        clients.put(Auth.CREDENTIALS_API, credentialsClient);
        return new GoogleApiClient(context, clients);
    }

    @Test
    public void hintIntentOpensThePickerWithRequestCode2000() {
        // Shadowing the PendingIntent exposes its request code, flags and saved intent, which the
        // PendingIntent itself does not return.
        ShadowPendingIntent pending = shadowOf(api.getHintPickerIntent(clientWith(new CredentialsApiClient()), new HintRequest()));
        assertEquals(2000, pending.getRequestCode());
        assertEquals(PendingIntent.FLAG_CANCEL_CURRENT, pending.getFlags());
        assertTrue(pending.isActivityIntent());
        Intent intent = pending.getSavedIntent();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", intent.getAction());
        assertEquals("Hints", intent.getStringExtra("com.google.android.gms.credentials.RequestType"));
        // Only the presence of the two byte-array extras is checked, not their contents.
        assertNotNull(intent.getByteArrayExtra("com.google.android.gms.credentials.HintRequest"));
        assertNotNull(intent.getByteArrayExtra("com.google.android.gms.credentials.PasswordSpecification"));
    }

    @Test
    public void hintIntentNeedsTheCredentialsApiAndItsClient() {
        // An empty client map must raise IllegalStateException, while a present key with a null
        // client must raise NullPointerException, so the two failures stay distinguishable.
        try {
            api.getHintPickerIntent(new GoogleApiClient(context, Collections.emptyMap()), new HintRequest());
            fail("no credentials api");
        } catch (IllegalStateException expected) {
        }
        try {
            api.getHintPickerIntent(clientWith(null), new HintRequest());
            fail("no credentials client");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void saveDeleteAndHintsHandTheClientTasksThatKeepTheirInput() {
        GoogleApiClient client = clientWith(new CredentialsApiClient());
        Credential saved = new Credential();
        Credential deleted = new Credential();
        CredentialRequest request = new CredentialRequest();
        // assertSame checks identity, and the casts also pin each method's concrete task type; a
        // wrong type fails with ClassCastException.
        assertSame(saved, ((SaveCredentialTask) api.save(client, saved)).credential);
        assertSame(deleted, ((DeleteCredentialTask) api.delete(client, deleted)).credential);
        assertSame(request, ((RetrieveHintsTask) api.request(client, request)).request);
    }
}
