/*
 * Stand-in for the Google Mobile Ads SDK (not served here): InterstitialAdLoadCallback, the
 * listener InterstitialAd.load takes. It is never called.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a.y;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(String message) {
    }
}
