/*
 * Builds a running hash from 1, multiplying by 31 before adding each appended value; calls chain.
 */
package auth.signin.internal;

public class HashBuilder
{
    public int hash = 1;

    public HashBuilder appendHash(Object value)
    {
        // A null value adds 0: from 1, appending a value whose hash is 5 gives 36.
        hash = hash * 31 + (value == null ? 0 : value.hashCode());
        return this;
    }

    public final HashBuilder appendBoolean(boolean flag)
    {
        hash = hash * 31 + (flag ? 1 : 0);
        return this;
    }
}
