/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the call that makes an ad loader
 * builder (client, context, ad unit id, adapter creator).
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.content.Context;

public class gn {
    public gn(jn client, Context context, String adUnitId, f20 adapterCreator) {
    }

    public co d(Context context, boolean remote) {
        return new co();
    }
}
