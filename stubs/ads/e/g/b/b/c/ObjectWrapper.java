/*
 * Stand-in for the Google Mobile Ads SDK (not served here): ObjectWrapper, which wraps a value for
 * the SDK.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.c;

public class ObjectWrapper<T> {
    /**
     * Value dropped here; the SDK keeps it.
     */
    public ObjectWrapper(T value) {
    }
}
