/*
 * Closes the dialog it was built with whenever the view it is attached to is clicked.
 */
package app.ui.adapter;

import android.app.AlertDialog;
import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissClickListener(DownloadedAdapter owner, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
};
