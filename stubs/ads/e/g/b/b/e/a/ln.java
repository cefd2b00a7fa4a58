/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the client singleton f, holding the
 * client API b.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

public class ln {
    public static final ln f = new ln();

    public final jn b = new jn();
}
