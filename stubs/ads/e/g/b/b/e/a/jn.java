/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the client API that ad loader builders
 * are made from.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class jn {
}
