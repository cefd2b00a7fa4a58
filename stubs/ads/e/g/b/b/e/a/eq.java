/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the settings manager's
 * initialization listener.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class eq {
    public eq(fq manager) {
    }
}
