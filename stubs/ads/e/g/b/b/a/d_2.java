/*
 * Stand-in for the Google Mobile Ads SDK (not served here): AdLoader: the parcel factory a, the
 * context b and the loader c that the request goes to.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.a;

import android.content.Context;

import e.g.b.b.e.a.nm;
import e.g.b.b.e.a.zn;

public class d_2 {
    public final nm a;
    public final Context b;
    public final zn c;

    public d_2(Context context, zn loader, nm factory) {
        this.a = factory;
        this.b = context;
        this.c = loader;
    }
}
