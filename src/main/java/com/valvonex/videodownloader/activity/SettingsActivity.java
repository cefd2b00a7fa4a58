/*
 * Fills each control from t.R or t.F and passes every change straight to t.m0 or t.k0 under the
 * same key; only the folder needs a dialog's save button. Each control gets its stored state
 * before its listener is attached, so setting up the screen passes nothing back.
 */
package com.valvonex.videodownloader.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.valvonex.videodownloader.R;

import d.v.t;

import java.io.File;

/**
 * The settings the other screens read: the browser's search engine ("selected_search_engine",
 * compared there with the Google and Bing labels, anything else meaning DuckDuckGo), downloads over
 * wifi only ("download_over_wifi") and the folder the player saves copies to ("download_location",
 * by default the download folder).
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Kept as fields so the listeners and chooseLocation can reach them; locationText changes
     * after each accepted folder.
     */
    public RadioGroup searchEngineGroup;
    public SwitchCompat wifiOnlySwitch;
    public TextView locationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The back image only finishes, since every change has already been passed on.
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchEngineGroup = findViewById(R.id.rg_search_engine);
        // Google's label goes to t.R with the key, and a value matching neither the Google nor the
        // Bing label checks DuckDuckGo.
        String engine = t.R("selected_search_engine", getString(R.string.google));
        if (engine.equals(getString(R.string.google))) {
            searchEngineGroup.check(R.id.rb_google);
        } else if (engine.equals(getString(R.string.bing))) {
            searchEngineGroup.check(R.id.rb_bing);
        } else {
            searchEngineGroup.check(R.id.rb_duckduckgo);
        }
        // Attached after check(), so the initial selection above triggers no call to t.m0.
        searchEngineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_google) {
                    t.m0("selected_search_engine", getString(R.string.google));
                } else if (checkedId == R.id.rb_bing) {
                    t.m0("selected_search_engine", getString(R.string.bing));
                } else {
                    // Any other id, meaning DuckDuckGo, stores the settings_duckduckgo label.
                    t.m0("selected_search_engine", getString(R.string.settings_duckduckgo));
                }
            }
        });

        wifiOnlySwitch = findViewById(R.id.switch_wifi_only);
        // Set before the listener below is attached, for the same reason as the radio group.
        wifiOnlySwitch.setChecked(t.F("download_over_wifi"));
        // Each toggle passes the new state straight to t.k0.
        wifiOnlySwitch.setOnCheckedChangeListener((button, checked) -> t.k0("download_over_wifi", checked));

        locationText = findViewById(R.id.tv_download_location);
        // The absolute path of t.H() is passed to t.R as the second argument.
        locationText.setText(t.R("download_location", t.H().getAbsolutePath()));
        findViewById(R.id.ll_download_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLocation();
            }
        });
    }

    /**
     * Asks for a folder path, starting from the current one. The folder is made when missing; a
     * path that is no folder and can't be made is not stored.
     */
    public void chooseLocation() {
        final EditText pathEditText = new EditText(this);
        // Prefilled with the path shown, so edits start from it.
        pathEditText.setText(locationText.getText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.Download_location)
                .setView(pathEditText)
                .setPositiveButton(R.string.settings_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed so stray spaces around a typed path do not become part of the
                        // folder name.
                        File folder = new File(pathEditText.getText().toString().trim());
                        // isDirectory short-circuits, so an existing folder skips mkdirs. mkdirs
                        // also makes missing parents, so /sdcard/A/B works when A is missing. A
                        // path naming an existing file fails both checks.
                        if (folder.isDirectory() || folder.mkdirs()) {
                            // The absolute form is stored and shown, so a relative entry is first
                            // resolved against the process's working directory.
                            t.m0("download_location", folder.getAbsolutePath());
                            locationText.setText(folder.getAbsolutePath());
                        } else {
                            Toast.makeText(SettingsActivity.this, R.string.settings_folder_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(R.string.settings_cancel, null)
                .show();
    }
}
