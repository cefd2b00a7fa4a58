/*
 * Stand-in for the Google Mobile Ads SDK (not served here): InitializationStatus.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a.w;

public interface InitializationStatus {
}
