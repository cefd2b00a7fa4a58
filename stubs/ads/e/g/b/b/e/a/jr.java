/*
 * Stand-in for the Google Mobile Ads SDK (not served here): a flag with its default value.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class jr<T> {
    public final T defaultValue;

    public jr(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
