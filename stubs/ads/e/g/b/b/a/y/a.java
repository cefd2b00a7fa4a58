/*
 * Stand-in for the Google Mobile Ads SDK (not served here): InterstitialAd under its short name;
 * c(activity) is show(activity).
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a.y;

import android.app.Activity;

public abstract class a {
    public abstract void c(Activity activity);
}
