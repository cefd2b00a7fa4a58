/*
 * Stand-in for the Google Mobile Ads SDK (not served here): an ad loader builder: G3 takes the
 * native-ad listener (never called), b() builds a loader that loads nothing.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.os.RemoteException;

public class co {
    public void G3(l50 listener) throws RemoteException {
    }

    public zn b() throws RemoteException {
        return new lq(new mq());
    }
}
