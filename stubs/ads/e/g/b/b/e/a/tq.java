/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the request configuration parcel.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import e.g.b.b.a.RequestConfiguration;

public class tq {
    public tq(RequestConfiguration configuration) {
    }
}
