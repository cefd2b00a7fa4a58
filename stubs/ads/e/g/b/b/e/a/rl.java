/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the SDK's log (E3 error, S3 warning, x3
 * info).
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.util.Log;

public class rl {

    public static void E3(String message, Throwable t) {
        Log.e("Ads", message, t);
    }

    public static void S3(String message, Throwable t) {
        Log.w("Ads", message, t);
    }

    public static void x3(String message) {
        Log.i("Ads", message);
    }
}
