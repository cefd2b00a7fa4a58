/*
 * Stand-in for the Google Mobile Ads SDK (not served here): an ad loader; Y(request) loads an ad.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.os.RemoteException;

public abstract class zn {
    public abstract void Y(zp request) throws RemoteException;
}
