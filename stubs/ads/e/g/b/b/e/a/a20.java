/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the adapter status holder (b) that
 * HomeActivity starts.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.content.Context;

public class a20 {
    public static a20 b;

    public void a(Context context, String appId) {
    }
}
