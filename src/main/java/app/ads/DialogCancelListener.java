package app.ads;

import android.app.Dialog;
import android.view.View;

/**
 * The popup's cancel button: closes the dialog.
 */
public class DialogCancelListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogCancelListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
