/*
 * Checks sign-in internals under Robolectric: two Parcelable creators that read safe-parcel
 * objects, the helper that finds the sign-in options in a GoogleApiClient, and the loader that
 * waits on each client's sign-in. The creator tests write a parcel by hand with SafeParcelWriter,
 * rewind it and read it back, which gives full control over field ids, their order and unknown
 * fields. The client tests build GoogleApiClient instances directly from a map of APIs to client
 * objects, or override maybeSignIn.
 */
package auth.signin.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zzcv;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.internal.crash.zzk;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInInternalTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void optionsExtensionCreatorReadsItsFieldsInAnyOrderAndSkipsOthers() {
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the header's position, and finishObjectHeader fills in the
        // object size there, so the reader knows where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field 2 is written before field 1, with an unknown field 9 between them, so the creator
        // must act on each field's id and skip ids it does not know.
        SafeParcelWriter.writeInt(parcel, 2, 7);
        SafeParcelWriter.writeString(parcel, 9, "unknown", false);
        SafeParcelWriter.writeInt(parcel, 1, 5);
        Bundle bundle = new Bundle();
        bundle.putString("key", "value");
        SafeParcelWriter.writeBundle(parcel, 3, bundle, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        // Rewinds the parcel so createFromParcel reads from the first byte written.
        parcel.setDataPosition(0);

        GoogleSignInOptionsExtensionParcelable read =
                (GoogleSignInOptionsExtensionParcelable) new OptionsExtensionCreator().createFromParcel(parcel);
        assertEquals(5, read.firstValue);
        assertEquals(7, read.secondValue);
        assertEquals("value", read.bundle.getString("key"));
        parcel.recycle();
    }

    @Test
    public void signInConfigurationCreatorReadsField2AndSkipsField3() {
        Parcel parcel = Parcel.obtain();
        // The first string is expected as the name, and options stays null because the creator
        // skips field 3.
        new zzk("first", "second").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        SignInConfiguration read = (SignInConfiguration) new SignInConfigurationCreator().createFromParcel(parcel);
        assertEquals("first", read.name);
        assertNull(read.options);
        // A read position equal to the data size shows that the creator consumed the whole object,
        // skipped field included.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
        parcel.recycle();
    }

    @Test
    public void optionsFromReturnsTheOptionsTheSignInClientHolds() {
        // Two separate options objects each come back by identity, so optionsFrom returns the held
        // instance and not a copy or a default.
        for (GoogleSignInOptions options : new GoogleSignInOptions[] {new GoogleSignInOptions(), new GoogleSignInOptions()}) {
            SignInResultHolder holder = new SignInResultHolder();
            holder.options = options;
            Map<Api<?>, Object> clients = new HashMap<>();
            // The holder is registered under an Api with Auth.SIGN_IN_CLIENT_KEY, the key
            // optionsFrom is expected to look it up by.
            clients.put(new Api<>("Auth.GOOGLE_SIGN_IN_API", new Api.zza<>(), Auth.SIGN_IN_CLIENT_KEY), holder);
            assertSame(options, SignInOptionsHelper.optionsFrom(new GoogleApiClient(context, clients)));
        }
    }

    @Test
    public void gacSignInLoaderWaitEndsOnceEachClientThatTakesItCompletes() {
        Set<GoogleApiClient> clients = new HashSet<>();
        GacSignInLoader loader = new GacSignInLoader(context, clients);
        long started = System.nanoTime();
        // With no clients, the load returns null at once.
        assertNull(loader.loadInBackground());
        // A client with no sign-in to wait for does not count.
        clients.add(new GoogleApiClient(context, Collections.emptyMap()));
        assertNull(loader.loadInBackground());
        // A client that takes the listener completes its sign-in at once.
        clients.add(new GoogleApiClient(context, Collections.emptyMap()) {
            @Override
            public boolean maybeSignIn(zzcv listener) {
                listener.onComplete();
                return true;
            }
        });
        assertNull(loader.loadInBackground());
        // Finishing all three loads in under 4 s shows the loader does not wait on clients that
        // return false, and stops waiting once each listener has completed.
        assertTrue(System.nanoTime() - started < TimeUnit.SECONDS.toNanos(4));
    }
}
