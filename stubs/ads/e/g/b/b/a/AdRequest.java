/*
 * Stand-in for the Google Mobile Ads SDK (not served here): AdRequest, an ad request built from its
 * Builder.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a;

public class AdRequest {

    public AdRequest(Builder builder) {
    }

    public static class Builder {
    }
}
