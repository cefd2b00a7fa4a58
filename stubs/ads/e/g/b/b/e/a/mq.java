/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the empty loader source the fallback
 * loader wraps.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class mq {
}
