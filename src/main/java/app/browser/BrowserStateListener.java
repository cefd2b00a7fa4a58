/*
 * Stores a BrowserFragment as a StateListener, with no behaviour beyond keeping that reference.
 */
package app.browser;

import app.ui.listener.StateListener;

public class BrowserStateListener implements StateListener {

    public final BrowserFragment browser;

    public BrowserStateListener(BrowserFragment browserFragment) {
        this.browser = browserFragment;
    }
}
