/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the wrapper around a native-ad listener.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import e.g.b.b.a.a0.b;

public class l50 {
    public l50(b.c_2 listener) {
    }
}
