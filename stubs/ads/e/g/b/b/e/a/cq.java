/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the task that reports the settings
 * manager's status to an initialization listener.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import e.g.b.b.a.w.OnInitializationCompleteListener;

public class cq implements Runnable {
    public final fq manager;
    public final OnInitializationCompleteListener listener;

    public cq(fq manager, OnInitializationCompleteListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onInitializationComplete(manager.g);
    }
}
