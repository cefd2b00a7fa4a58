/*
 * Click listener that just closes its dialog, used as the "no" button of the bookmark delete
 * confirmation.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick( final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();
    }
}
