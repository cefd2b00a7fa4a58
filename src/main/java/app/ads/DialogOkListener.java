/*
 * Closes the one dialog it was built with each time the view it is set on is clicked.
 */
package app.ads;

import android.app.Dialog;
import android.view.View;

/**
 * The popup's OK button: closes the dialog.
 */
public class DialogOkListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogOkListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
