/*
 * A confirm callback whose run does nothing; the listener passed to the constructor is ignored.
 */
package app.ui.adapter;

import app.util.AdUtils;

public class NoOpConfirmCallback implements AdUtils.ConfirmCallback {

    public NoOpConfirmCallback(FileMenuItemListener listener) {
    }

    @Override
    public void run() {
    }
}
