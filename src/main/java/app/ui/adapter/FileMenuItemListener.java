/*
 * Handles the three entries of the downloaded-file popup menu for the row held by its
 * MoreButtonListener. "Download location" shows a dialog that can't be cancelled, with the file's
 * absolute path and an OK button wired to a callback that does nothing. "Delete" passes a
 * DeleteFileCallback to AdUtils.showConfirmDialog. "Rename" builds a custom dialog filled with the
 * current name. It hands the adapter, dialog, text field and file to RenameClickListener, with
 * DismissClickListener on cancel.
 */
package app.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valvonex.videodownloader.R;

import androidx.appcompat.widget.PopupMenu;

import app.util.AdUtils;
import app.util.ConfirmClickListener;

import java.io.File;

public class FileMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final MoreButtonListener moreButtonListener;

    public FileMenuItemListener(MoreButtonListener moreButtonListener) {
        this.moreButtonListener = moreButtonListener;
    }

    //以下為右鍵選單及更名對話框
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_download_location) {

            Activity activity = moreButtonListener.adapter.activity;
            String title = activity.getResources().getString(R.string.Download_location);
            // The path is read at click time from the adapter's list at the stored position.
            String message = moreButtonListener.adapter.files.get(moreButtonListener.position).getAbsolutePath();

            String positiveText = moreButtonListener.adapter.activity.getResources().getString(R.string.ok);
            AdUtils.ConfirmCallback callback = new NoOpConfirmCallback(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);

            // With back-press cancel and touch-outside cancel both off, the OK button is the only
            // way to close this dialog.
            builder.setCancelable(false);

            builder.setPositiveButton(
                    positiveText,
                    new ConfirmClickListener(callback));
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (item.getItemId() == R.id.action_delete) {
            Activity activity = moreButtonListener.adapter.activity;
            String title = activity.getResources().getString(R.string.delete);
            String message = moreButtonListener.adapter.activity.getResources().getString(R.string.delete_file_error);
            String positiveText = moreButtonListener.adapter.activity.getResources().getString(R.string.yes);
            // The title, message and button text all come from string resources of the adapter's
            // activity.
            AdUtils.showConfirmDialog(activity, title, message, positiveText, new DeleteFileCallback(this));
        } else if (item.getItemId() == R.id.action_rename) {
            DownloadedAdapter adapter1 = moreButtonListener.adapter;
            Activity activity = adapter1.activity;
            File file = adapter1.files.get(moreButtonListener.position);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = ((Activity) activity).getLayoutInflater();
            // It is inflated with no parent because the dialog supplies its own container; the
            // layout's root parameters are ignored as a result.
            View dialogView = inflater.inflate(R.layout.popup_rename_file, null);
            TextView btnRename = dialogView.findViewById(R.id.btn_ok);
            TextView btnCancel = dialogView.findViewById(R.id.btn_cancle);
            EditText editText = dialogView.findViewById(R.id.et_file_name);
            // The field starts with the full current name, extension included.
            editText.setText("" + file.getName());
            dialogBuilder.setView(dialogView);
            final AlertDialog alertDialog = dialogBuilder.create();
            btnRename.setOnClickListener(new RenameClickListener(adapter1, alertDialog, editText, file));
            btnCancel.setOnClickListener(new DismissClickListener(adapter1, alertDialog));
            // A transparent background inset by 20 pixels on each side lets the custom layout draw
            // its own shape with a margin around it.
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            InsetDrawable inset = new InsetDrawable(back, 20);
            alertDialog.getWindow().setBackgroundDrawable(inset);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
        // Returning false reports the click as not consumed, even though each branch has already
        // acted.
        return false;
    }
}
