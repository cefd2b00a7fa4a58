/*
 * Lists status media found under the paths in AppConfig.statusPaths and lets the user copy a
 * chosen set of files into another folder. setupViews scans each of those paths that exists under
 * external storage, skips .nomedia entries and hands the list to a new StatusAdapter. It runs once
 * write permission is held, and again in onResume while StorageConfig is enabled. Selection state
 * lives in the adapter (selectionMode, selectedIndex, selectedFiles): the start-selection button
 * turns it on, while exitSelectionMode, a back press and a save turn it off and restore the
 * toolbar. Saving copies each selected file byte for byte and passes each copy to MediaScanner.
 */
package com.valvonex.videodownloader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import d.v.t;

import app.saver.core.listener.SelectionListener;
import app.model.MediaScanner;
import app.model.StorageConfig;
import app.saver.core.net.AppConfig;
import app.ui.adapter.StatusAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class WhatsappStatusActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The adapter is built around this same list, and setupViews clears and refills it on each
     * run.
     */
    public List<File> files = new ArrayList<>();
    public StatusAdapter adapter;
    public ImageView backButton, startSelectionButton, saveButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public LinearLayout startSelectionLayout;
    /**
     * Passed to StatusAdapter; when onSelectionChanged runs, the title shows the size of
     * adapter.selectedFiles, so three picked files show "3 Selected".
     */
    public SelectionListener selectionListener = new SelectionListener() {
        @Override
        public void onSelectionChanged() {
            titleView.setText(adapter.selectedFiles.size() + " Selected");
        }
    };

    /**
     * Set to this in onCreate, and used as the Context for toasts and MediaScanner when saving.
     */
    public Activity activity;

    /**
     * Runs from onCreate, from the permission result and from every onResume while StorageConfig
     * is enabled, so it can run many times. files is cleared first, so each run lists every
     * status file once.
     */
    public final void setupViews() {

        titleView = findViewById(R.id.lbl_title);
        backButton = findViewById(R.id.img_back);
        startSelectionLayout = findViewById(R.id.linear_start_selection);
        startSelectionButton = findViewById(R.id.img_start_selection);
        saveButton = findViewById(R.id.img_save);
        recyclerView = findViewById(R.id.recycler_whats_app_status);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        startSelectionButton.setOnClickListener(this);

        files.clear();
        for (String path : AppConfig.statusPaths) {
            // Each entry is appended to the storage root as plain text, so it must start with a
            // separator to resolve: "/Folder" works, but "Folder" becomes the root path with
            // "Folder" stuck onto its last name.
            File file = new File(Environment.getExternalStorageDirectory() + path);
            if (file.exists()) {
                // listFiles returns null when the path is not a directory or cannot be read, so
                // that path is skipped instead of failing.
                File[] allFile = file.listFiles();
                if (allFile == null)
                    continue;
                for (File f : allFile) {
                    //avoid adding .nomedia entries
                    if (!f.getName().contains(".nomedia"))
                        files.add(f);
                }
            }
        }

        // A fresh adapter is built around the refilled list on every run and replaces the one on
        // the RecyclerView.
        adapter = new StatusAdapter(this, files, selectionListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Clears the adapter's selection and redraws every item, then restores the toolbar: back
     * arrow, screen title, start-selection control shown and save hidden. Each step undoes one
     * made in the start-selection branch of onClick.
     */
    public final void exitSelectionMode() {
        adapter.selectionMode = false;
        // -1 stands for no selected index; both entering and leaving selection mode reset it to
        // that.
        adapter.selectedIndex = -1;
        adapter.selectedFiles.clear();
        adapter.notifyDataSetChanged();
        backButton.setImageResource(R.drawable.icon_arrow_back);
        titleView.setText(R.string.whatsapp_status_saver);
        startSelectionLayout.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // adapter stays null until setupViews has run, for example while permission is missing, so
        // a back press then closes the screen normally.
        if (adapter != null && adapter.selectionMode)
            exitSelectionMode();
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the back, start-selection and save views get this listener, and comparing ids
        // routes each one. Back goes through onBackPressed, so in selection mode it leaves that
        // mode instead of closing the screen.
        if (v.getId() == backButton.getId()) {
            onBackPressed();
        } else if (v.getId() == startSelectionButton.getId()) {
            adapter.selectionMode = true;
            adapter.selectedIndex = -1;
            adapter.selectedFiles.clear();
            adapter.notifyDataSetChanged();

            // In selection mode the back icon becomes a clear icon, the count starts at zero, and
            // save replaces the start-selection control.
            backButton.setImageResource(R.drawable.ic_clear);
            titleView.setText("0 Selected");
            startSelectionLayout.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        } else if (v.getId() == saveButton.getId()) {
            // An empty selection saves nothing and only leaves selection mode.
            if (!adapter.selectedFiles.isEmpty()) {
                for (File file : adapter.selectedFiles) {
                    // The copy is named "WhatsAppStatus_", then the current time in milliseconds,
                    // a dot and the text t.I(file) returns, inside the folder whose path t.H()
                    // gives.
                    File newFile = new File(t.H().getPath(),
                            "WhatsAppStatus_" + System.currentTimeMillis() + "." + t.I(file));
                    // A copy made earlier in the same millisecond holds that name; wait for the next.
                    while (newFile.exists())
                        newFile = new File(t.H().getPath(), "WhatsAppStatus_" + System.currentTimeMillis() + "." + t.I(file));
                    try {
                        newFile.createNewFile();
                        FileOutputStream fos = new FileOutputStream(newFile);
                        FileInputStream fis = new FileInputStream(file);
                        // Copies through a 1024-byte buffer; read returns -1 at the end of the
                        // stream, which ends the loop.
                        byte[] byteBuffer = new byte[1024];
                        int len;
                        while ((len = fis.read(byteBuffer)) > 0) {
                            fos.write(byteBuffer, 0, len);
                        }
                        fos.close();
                        fis.close();
                        new MediaScanner(activity, newFile);
                    } catch (Exception e) {
                        Toast.makeText(activity, "Could not save " + file.getName(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Selection mode ends after the loop whether or not each copy succeeded.
                exitSelectionMode();
            } else
                exitSelectionMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_status);
        activity = this;

        // The list is set up straight away only if write permission is already held; otherwise
        // onRequestPermissionsResult does it once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            setupViews();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the user denies, or the request is cancelled and grantResults is empty, setupViews
        // does not run here and the screen has no list and no click listeners.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //reload the status files when enabled
        if (StorageConfig.getInstance().enabled) {
            // onResume also follows onCreate, so while this is enabled the first display can scan
            // the folders twice.
            setupViews();
        }
    }
}
