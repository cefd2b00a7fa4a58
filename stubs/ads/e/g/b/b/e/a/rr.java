/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the SDK's flags; c3 tells whether
 * initialization is available (on).
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.content.Context;

public class rr {
    public static final jr<Boolean> c3 = new jr<>(Boolean.TRUE);

    public static void a(Context context) {
    }
}
