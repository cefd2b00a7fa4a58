/*
 * Makes a dialog's cancel button close the dialog on click, through the same code as its OK
 * button.
 */
package app.ads;

import android.app.Dialog;

/**
 * The popup's cancel button: closes the dialog, as its OK button does.
 */
public class DialogCancelListener extends DialogOkListener {

    public DialogCancelListener(Dialog dialog) {
        super(dialog);
    }
}
