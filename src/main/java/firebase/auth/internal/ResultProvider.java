/*
 * Generic interface with one type parameter, ResultT, and no methods.
 */
package firebase.auth.internal;

public interface ResultProvider<ResultT> {
}
