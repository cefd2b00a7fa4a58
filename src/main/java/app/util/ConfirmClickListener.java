/*
 * Bridges an AlertDialog button click to a ConfirmCallback: the dialog and which button are
 * ignored, and the stored callback runs on every click.
 */
package app.util;

import android.content.DialogInterface;

/**
 * A dialog button that runs the given callback.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final AdUtils.ConfirmCallback callback;

    public ConfirmClickListener(AdUtils.ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.run();
    }
}
