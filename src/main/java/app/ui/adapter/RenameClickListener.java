/*
 * Renames a downloaded file to the text typed in a dialog. The dialog is closed first. The new
 * name must be non-empty and have text after its last dot, and a Toast explains any refusal. A
 * valid name renames the file inside the directory from d.v.t.H and refreshes the owner adapter's
 * list. Only when the rename succeeds is the file's name appended to the list stored as JSON under
 * "rename_list".
 */
package app.ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.app.DemoApplication;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RenameClickListener implements View.OnClickListener {
    public final DownloadedAdapter owner;
    public final AlertDialog dialog;
    public final EditText fileNameInput;
    public final File file;

    public RenameClickListener(DownloadedAdapter owner, AlertDialog dialog, EditText fileNameInput, File file) {
        this.owner = owner;
        this.dialog = dialog;
        this.fileNameInput = fileNameInput;
        this.file = file;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        DownloadedAdapter owner = this.owner;
        EditText fileNameInput = this.fileNameInput;
        // throw null raises a NullPointerException when no owner is set.
        if (owner == null) {
            throw null;
        }
        // With no dot, lastIndexOf gives -1 and the whole text counts as the extension ("clip"
        // gives "clip"); the lines below empty it then, so "clip" is refused as "clip." is.
        String newFileExtention = fileNameInput.getText().toString().substring(fileNameInput.getText().toString().lastIndexOf(".") + 1);
        if (fileNameInput.getText().toString().lastIndexOf(".") == -1) {
            newFileExtention = "";
        }
        // Example: "clip.mp4" gives the extension "mp4" and passes; an empty input fails the first
        // test and shows the enter-file-name message.
        boolean isValid = true;
        if (fileNameInput.getText().toString().isEmpty()) {
            isValid = false;
            Activity activity = owner.activity;
            Toast.makeText(activity, activity.getResources().getString(R.string.enter_file_name), Toast.LENGTH_SHORT).show();
        } else if (newFileExtention.isEmpty()) {
            isValid = false;
            Activity activity = owner.activity;
            Toast.makeText(activity, activity.getResources().getString(R.string.enter_file_extension), Toast.LENGTH_SHORT).show();
        }
        if (isValid) {
            DownloadedAdapter owner2 = this.owner;
            String fileName = this.file.getName();
            String newFileName = this.fileNameInput.getText().toString();
            if (owner2 == null) {
                throw null;
            }
            File file = d.v.t.H();
            // The rename is skipped when the directory or source file is missing. The result of
            // renameTo is kept: the list refreshes either way, but only a done rename is recorded.
            boolean renamed = false;
            if (file.exists()) {
                // Only the file's name is used, so the source is looked up in that directory
                // whatever the parent of this.file is.
                File from = new File(file, fileName);
                File to = new File(file, newFileName);
                if (from.exists()) {
                    renamed = from.renameTo(to);
                }
            }
            owner2.notifyDataSetChanged();
            if (!renamed) {
                Toast.makeText(owner2.activity, "Rename failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // Remember the file name in the "rename_list" preference
            if (d.v.t.Q("rename_list") != null) {
                // When a list is stored, it replaces the owner's names before the name is added.
                this.owner.names = new ArrayList<>();
                this.owner.names = d.v.t.Q("rename_list");
                // The name added is the one from before the rename, and nothing stops the same
                // name from being added more than once.
                this.owner.names.add(this.file.getName());
            } else {
                this.owner.names.add(this.file.getName());
            }
            List<String> list = this.owner.names;
            // The whole list is written back as a JSON array with Gson, and apply() stores it
            // asynchronously.
            SharedPreferences.Editor edit = DemoApplication.appContext.getSharedPreferences("AllDownloder", Context.MODE_PRIVATE).edit();
            edit.putString("rename_list", new Gson().toJson(list)).apply();
        }
    }
};
