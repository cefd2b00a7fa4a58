/*
 * Stand-in for the Google Mobile Ads SDK (not served here): NativeAd; a() destroys it, c_2 is
 * OnNativeAdLoadedListener. No native ad ever arrives.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a.a0;

public abstract class b {

    public abstract void a();

    public interface c_2 {
        void a(b nativeAd);
    }
}
