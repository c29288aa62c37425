/*
 * Marker interface over IInterface with no methods of its own.
 */
package auth.signin.internal;

import android.os.IInterface;

public interface RevocationInterface extends IInterface
{
}
