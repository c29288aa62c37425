package auth.signin.internal;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zzcv;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class GacSignInLoader extends androidx.loader.content.AsyncTaskLoader<Void> implements zzcv
{

    public Semaphore semaphore = new Semaphore(0);
    public Set<GoogleApiClient> clients;

    @Override
    public final void onStartLoading()
    {
        // Permits left from an earlier run are dropped so they cannot count toward the next wait.
        semaphore.drainPermits();
        forceLoad();
    }

    /**
     * Waits only for clients whose maybeSignIn(this) returned true; with none, the wait below returns at
     * once. Success and timeout both return null.
     */
    @Override
    public final Void loadInBackground()
    {
        int accepted = 0;
        Iterator<GoogleApiClient> iterator = clients.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                break;
            }
            if (iterator.next().maybeSignIn(this))
            {
                accepted++;
            }
        } while (true);
        try
        {
            // Wait up to five seconds for every client that accepted the listener.
            semaphore.tryAcquire(accepted, 5L, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
            // Restores the interrupt flag that the exception cleared.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /** A client that accepted the listener has completed its sign-in: one permit for the wait above. */
    @Override
    public final void onComplete()
    {
        semaphore.release();
    }

    public GacSignInLoader(Context context, Set<GoogleApiClient> clients)
    {
        super(context);
        this.clients = clients;
    }
}
