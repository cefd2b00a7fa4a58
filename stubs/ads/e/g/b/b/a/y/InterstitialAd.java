/*
 * Stand-in for the Google Mobile Ads SDK (not served here): InterstitialAd. load() never delivers
 * an ad, so no instance exists and the fields that would hold one stay null.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a.y;

import android.app.Activity;
import android.content.Context;

import e.g.b.b.a.AdRequest;

public abstract class InterstitialAd extends a {

    /**
     * Empty here; the SDK loads and calls back.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
    }

    public abstract void show(Activity activity);
}
