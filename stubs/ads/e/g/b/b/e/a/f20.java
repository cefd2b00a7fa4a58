/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the mediation adapter creator.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class f20 {
}
