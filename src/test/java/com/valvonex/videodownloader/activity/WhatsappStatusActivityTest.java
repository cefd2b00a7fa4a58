/*
 * Checks the WhatsApp status screen against real files written to status folders on Robolectric's
 * external storage. It covers listing, selection by long press and tap, saving copies, and the
 * storage permission flow. status writes a file, and openFromHome opens the screen through the
 * home grid with storage granted. layout measures and lays out a view so the RecyclerView has
 * bound holders to click. Saved copies are read back from the folder t.H() returns.
 */
package com.valvonex.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.StorageConfig;
import app.saver.core.net.AppConfig;
import app.ui.adapter.StatusAdapter;
import d.v.t;

@RunWith(RobolectricTestRunner.class)
public class WhatsappStatusActivityTest {

    /** Writes a status file of the given bytes into one of AppConfig's status folders. */
    static File status(int folder, String name, byte[] bytes) throws Exception {
        // folder indexes AppConfig.statusPaths; the directory is created if missing, and
        // Files.write overwrites an existing file of the same name.
        File dir = new File(Environment.getExternalStorageDirectory() + AppConfig.statusPaths[folder]);
        dir.mkdirs();
        return Files.write(new File(dir, name).toPath(), bytes).toFile();
    }

    /** Opens the status saver as the home grid's Whatsapp shortcut does, with storage granted. */
    static WhatsappStatusActivity openFromHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        HomeScreenTest.CheckedHomeActivity home = HomeScreenTest.startHome();
        RecyclerView grid = home.findViewById(R.id.recycler_home_item);
        // Every grid item labelled "Whatsapp" is clicked; if none matches, no activity starts and
        // the getComponent call below fails with a NullPointerException.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View item = grid.getChildAt(i);
            if (((TextView) item.findViewById(R.id.txt_site_name)).getText().toString().equals("Whatsapp")) {
                item.findViewById(R.id.ll_home).performClick();
            }
        }
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WhatsappStatusActivity.class.getName(), started.getComponent().getClassName());
        WhatsappStatusActivity activity = Robolectric.buildActivity(WhatsappStatusActivity.class, started).setup().get();
        // Laying out the list creates its view holders, so callers can look up rows by adapter
        // position.
        layout(activity.recyclerView);
        return activity;
    }

    static void layout(View view) {
        // Measures exactly 1080 x 1920, lays out at that size and runs posted main-looper work;
        // without a size, a RecyclerView binds no rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsStatusesLongPressSelectsSaveCopiesAndBackEndsSelectionFirst() throws Exception {
        status(0, "a.jpg", new byte[]{1, 2, 3});
        status(1, "b.jpg", new byte[]{4, 5});
        status(1, "c.mp4", new byte[]{6});
        // A .nomedia file sits in the folder but is not listed, so four files give three items.
        status(1, ".nomedia", new byte[0]);

        WhatsappStatusActivity activity = openFromHome();
        List<String> names = new ArrayList<>();
        // The activity decides the order, so rows are located by each name's index in files.
        for (File f : activity.files) {
            names.add(f.getName());
        }
        assertEquals(3, activity.adapter.getItemCount());
        assertTrue(names.containsAll(Arrays.asList("a.jpg", "b.jpg", "c.mp4")));

        RecyclerView list = activity.recyclerView;
        int ia = names.indexOf("a.jpg");
        int ib = names.indexOf("b.jpg");
        // A long press enters selection mode with that file selected; the layout call lets the
        // list rebind before the next tap.
        list.findViewHolderForAdapterPosition(ia).itemView.performLongClick();
        layout(list);
        assertEquals("1 Selected", activity.titleView.getText().toString());
        assertEquals(View.VISIBLE, activity.saveButton.getVisibility());
        list.findViewHolderForAdapterPosition(ib).itemView.performClick();
        assertEquals("2 Selected", activity.titleView.getText().toString());

        // The listing before saving separates new copies from files already in the folder.
        File[] before = t.H().listFiles();
        activity.saveButton.performClick();
        List<String> saved = new ArrayList<>();
        for (File f : t.H().listFiles()) {
            if (!Arrays.asList(before).contains(f)) {
                // Copies are named WhatsAppStatus_ plus digits and keep .jpg; their byte contents
                // show which source each came from.
                assertTrue(f.getName().matches("WhatsAppStatus_\\d+\\.jpg"));
                saved.add(Arrays.toString(Files.readAllBytes(f.toPath())));
            }
        }
        assertEquals(2, saved.size());
        assertTrue(saved.containsAll(Arrays.asList("[1, 2, 3]", "[4, 5]")));
        // Saving ends selection mode and restores the normal title.
        assertEquals(activity.getString(R.string.whatsapp_status_saver), activity.titleView.getText().toString());
        assertFalse(activity.adapter.selectionMode);

        activity.startSelectionButton.performClick();
        assertEquals("0 Selected", activity.titleView.getText().toString());
        // The back button first only leaves selection mode; the activity finishes on the next back
        // press.
        activity.backButton.performClick();
        assertFalse(activity.adapter.selectionMode);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutStorageAccessItAsksAndListsOnceGranted() throws Exception {
        status(0, "a.jpg", new byte[]{1});
        WhatsappStatusActivity activity = Robolectric.buildActivity(WhatsappStatusActivity.class).setup().get();
        // Without storage access, no adapter is created and permission is requested with code 101;
        // listing waits for onRequestPermissionsResult with a grant.
        assertEquals(null, activity.adapter);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, activity.adapter.getItemCount());
    }

    @Test
    public void eachReturnToTheScreenListsEveryStatusOnce() throws Exception {
        status(0, "a.jpg", new byte[]{1});
        status(1, "b.mp4", new byte[]{2});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With enabled set, pause and resume list the folders again, and the count must stay 2
        // with no duplicates; the flag is restored in finally even when the assertion fails.
        StorageConfig.getInstance().enabled = true;
        try {
            ActivityController<WhatsappStatusActivity> screen = Robolectric.buildActivity(WhatsappStatusActivity.class).setup();
            screen.pause().resume();
            assertEquals(2, screen.get().adapter.getItemCount());
        } finally {
            StorageConfig.getInstance().enabled = false;
        }
    }

    @Test
    public void backAfterStorageIsRefusedClosesTheScreen() {
        WhatsappStatusActivity activity = Robolectric.buildActivity(WhatsappStatusActivity.class).setup().get();
        // After a refused request, a single back press closes the screen.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingManySmallStatusesAtOnceKeepsEveryCopy() throws Exception {
        List<String> expected = new ArrayList<>();
        // Thirty files of one distinct byte each, 0 to 29, let the copies be told apart by
        // content.
        for (int i = 0; i < 30; i++) {
            status(0, i + ".jpg", new byte[]{(byte) i});
            expected.add("[" + i + "]");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WhatsappStatusActivity activity = Robolectric.buildActivity(WhatsappStatusActivity.class).setup().get();
        activity.startSelectionButton.performClick();
        // All files are put into selectedFiles directly instead of tapping thirty rows.
        activity.adapter.selectedFiles.addAll(activity.files);
        activity.saveButton.performClick();
        List<String> saved = new ArrayList<>();
        for (File f : t.H().listFiles()) {
            if (f.getName().startsWith("WhatsAppStatus_")) {
                saved.add(Arrays.toString(Files.readAllBytes(f.toPath())));
            }
        }
        // All 30 copies must exist with distinct contents, so no copy may overwrite another when
        // many are saved together.
        assertEquals(30, saved.size());
        assertTrue(saved.containsAll(expected));
    }

    @Test
    public void tappedFilesStayCheckedWhenTheirRowsAreBoundAgain() throws Exception {
        status(0, "a.jpg", new byte[]{1});
        status(0, "b.jpg", new byte[]{2});
        WhatsappStatusActivity activity = openFromHome();
        RecyclerView list = activity.recyclerView;
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        // notifyDataSetChanged rebinds every row, so the checkbox state must come from
        // selectedFiles rather than from the old view.
        activity.adapter.notifyDataSetChanged();
        layout(list);
        StatusAdapter.StatusViewHolder row = (StatusAdapter.StatusViewHolder) list.findViewHolderForAdapterPosition(1);
        assertTrue(row.checkBox.isChecked());
        // Tapping a checked row deselects it, so 2 selected becomes 1.
        row.itemView.performClick();
        assertEquals("1 Selected", activity.titleView.getText().toString());
        assertEquals(1, activity.adapter.selectedFiles.size());
    }
}
