/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the SDK's main-thread handler b.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.os.Handler;
import android.os.Looper;

public class cc0 {
    public static final Handler b = new Handler(Looper.getMainLooper());
}
