/*
 * An empty final class with no fields or methods.
 */
package auth.signin.internal;

public final class Constants
{
}
