/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the request parcel factory a.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.content.Context;

public class nm {
    public static final nm a = new nm();

    public zp a(Context context, zp request) {
        return request;
    }
}
