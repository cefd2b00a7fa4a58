/*
 * Stand-in for the Google Mobile Ads SDK (not served here): RequestConfiguration; a and b are the
 * child-directed and under-age tags, -1 when unset.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a;

public class RequestConfiguration {
    public int a = -1;
    public int b = -1;
}
