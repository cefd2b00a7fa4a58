/*
 * Stand-in for the Google Mobile Ads SDK (not served here): OnInitializationCompleteListener.
 * Initialization never completes, so it is never called.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a.w;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
