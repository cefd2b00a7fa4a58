/*
 * Stand-in for the Google Mobile Ads SDK (not served here): the initialization status of a settings
 * manager.
 * Plain and offline: no ad ever loads.
 */
package e.g.b.b.e.a;

import e.g.b.b.a.w.InitializationStatus;

public class dq implements InitializationStatus {
    public dq(fq manager) {
    }
}
