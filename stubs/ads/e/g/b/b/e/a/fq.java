/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the mobile-ads settings manager behind
 * MobileAds.initialize: its lock b, listener queue a_4, initializing (d_4) and initialized (e_4)
 * flags, request configuration f, status g, and the remote manager c that d(context) sets up.
 * Initialization never completes.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import android.content.Context;
import android.os.RemoteException;

import e.g.b.b.a.RequestConfiguration;
import e.g.b.b.a.w.InitializationStatus;
import e.g.b.b.a.w.OnInitializationCompleteListener;
import e.g.b.b.c.ObjectWrapper;

import java.util.ArrayList;
import java.util.List;

public class fq {
    private static fq instance;

    public final Object b = new Object();
    public final List<OnInitializationCompleteListener> a_4 = new ArrayList<>();
    public boolean d_4;
    public boolean e_4;
    public Remote c;
    public RequestConfiguration f = new RequestConfiguration();
    public InitializationStatus g;

    public static synchronized fq a() {
        if (instance == null) {
            instance = new fq();
        }
        return instance;
    }

    public InitializationStatus c() {
        return new dq(this);
    }

    public void d(Context context) {
        if (c == null) {
            c = new Remote();
        }
    }

    /**
     * The SDK version text.
     */
    public String b() {
        return "";
    }

    /**
     * The remote settings manager; with no SDK behind it, each call is accepted and does nothing.
     */
    public static class Remote {
        public void b3(eq listener) throws RemoteException {
        }

        public void F2(f20 adapterCreator) throws RemoteException {
        }

        public void b() throws RemoteException {
        }

        public void C2(String appId, ObjectWrapper<?> wrapper) throws RemoteException {
        }

        public void J0(tq configuration) throws RemoteException {
        }
    }
}
