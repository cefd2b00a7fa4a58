/*
 * Stand-in for the Google Mobile Ads SDK (not served here): an ad request made from its builder.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class zp {
    public zp(yp builder) {
    }
}
