/*
 * Drives the downloaded-files screen. setUp downloads a clip through StartDownloadActivityTest's
 * shared server, writes an apk and a text file beside it, and opens the downloads screen from
 * home. The tests then tap rows, share buttons and popup menu items, and check the started
 * intents, dialogs, toasts and files. row idles the main looper and finds a file's view holder by
 * its position in downloadedFiles. menu opens a row's popup and clicks the entry with the given
 * id.
 */
package app.ui.adapter;

import static com.valvonex.videodownloader.activity.StartDownloadActivityTest.await;
import static com.valvonex.videodownloader.activity.StartDownloadActivityTest.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeScreenTest;
import com.valvonex.videodownloader.activity.StartDownloadActivity;
import com.valvonex.videodownloader.activity.StartDownloadActivityTest;
import com.valvonex.videodownloader.activity.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.download.ServiceRegistry;
import app.download.core.service.DownloadService;
import app.model.StorageConfig;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFileActionsTest {
    private StartDownloadActivity screen;
    private File clip;
    private File apk;
    private File notes;

    @Before
    public void setUp() throws Exception {
        // The shared server must be running before the clip is requested.
        StartDownloadActivityTest.startServer();
        // As on a device, the public Download folder lies in external storage, FileProvider's
        // "external-path" root; FileProvider keeps its roots for the JVM, each test has its own.
        ShadowEnvironment.setExternalStorageDirectory(d.v.t.H().getParentFile().getParentFile().toPath());
        // The cache is cleared after the new storage directory is in place, so the next
        // FileProvider lookup builds its roots from that directory.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        clip = download("/clip.mp4");
        apk = new File(d.v.t.H(), "app.apk");
        notes = new File(d.v.t.H(), "notes.txt");
        // Ten zero bytes are enough, because only the name, type and existence of these files
        // matter.
        Files.write(apk.toPath(), new byte[10]);
        Files.write(notes.toPath(), new byte[10]);
        // The download is asynchronous, so the test waits for the clip file before opening the
        // screen that lists it.
        await(() -> clip.exists());
        screen = StartDownloadActivityTest.openDownloads(HomeScreenTest.startHome());
    }

    @After
    public void tearDown() throws Exception {
        // Stops the download service and the shared server so the next test starts with neither
        // running.
        ServiceRegistry.get(DownloadService.class).shutdown();
        StartDownloadActivityTest.server.shutdown();
    }

    @Test
    public void tapOpensEachFileInItsAppAndShareOffersIt() {
        // Tapping a video opens VideoPlayerActivity marked as downloaded and stores the clip in
        // StorageConfig's directory.
        row(clip).container.performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("downloaded", player.getStringExtra("video_type"));
        assertEquals(clip, StorageConfig.getInstance().directory);

        // An apk is opened with ACTION_VIEW and the package-archive type, using a URI from the
        // app's FileProvider authority.
        row(apk).container.performClick();
        Intent installer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("com.valvonex.videodownloader.provider", installer.getData().getAuthority());

        // A file of any other type is wrapped in a chooser around an ACTION_VIEW intent.
        row(notes).container.performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/notes.txt"));

        // Share also goes through a chooser, whose inner ACTION_SEND carries the file as
        // EXTRA_STREAM.
        row(clip).shareButton.performClick();
        Intent share = ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/clip.mp4"));
    }

    @Test
    public void rowMenuShowsLocationRenamesAndDeletesFileAndTask() {
        menu(row(clip), R.id.action_download_location);
        // The location entry shows the file's absolute path as the dialog message.
        assertEquals(clip.getAbsolutePath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A blank name and a name with a dot but no extension are each refused with a toast, and
        // the file keeps its old name.
        rename("", "Please enter a file name");
        rename("notes.", "Please enter a file extension");
        assertTrue(notes.exists());
        rename("todo.txt", null);
        assertFalse(notes.exists());
        assertTrue(new File(d.v.t.H(), "todo.txt").exists());
        assertEquals("[notes.txt]", String.valueOf(d.v.t.Q("rename_list")));

        // Before the delete there is exactly one task, the clip's.
        assertEquals(1, ServiceRegistry.get(DownloadService.class).getAll().size());
        menu(row(clip), R.id.action_delete);
        // Confirming runs the deletion, and idling the looper lets the list refresh before the
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(clip.exists());
        assertTrue(ServiceRegistry.get(DownloadService.class).getAll().isEmpty());
        assertEquals(2, screen.downloadedRecycler.getAdapter().getItemCount());
        assertEquals("2", StartDownloadActivity.downloadedCountView.getText().toString());
    }

    /**
     * Opens the rename dialog for notes.txt, types the name and presses OK. A null refusal means
     * success is expected, so no toast is checked; it can be used only while notes.txt still
     * exists, because row fails otherwise.
     */
    private void rename(String name, String refusal) {
        menu(row(notes), R.id.action_rename);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText(name);
        dialog.findViewById(R.id.btn_ok).performClick();
        if (refusal != null) {
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        }
    }

    private static void menu(DownloadedAdapter.DownloadedViewHolder row, int itemId) {
        row.moreButton.performClick();
        // The popup menu is the application's latest popup window, and its content view lists the
        // menu items.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
            }
        }
        // Idling lets the dialog or action started by the clicked item appear before the caller
        // inspects it.
        ShadowLooper.idleMainLooper();
    }

    private DownloadedAdapter.DownloadedViewHolder row(File file) {
        // Advancing the main looper 100 ms lets the recycler bind its rows before a view holder is
        // looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        for (int i = 0; i < screen.downloadedFiles.size(); i++) {
            // The file's index in downloadedFiles is used directly as its adapter position.
            if (screen.downloadedFiles.get(i).equals(file)) {
                return (DownloadedAdapter.DownloadedViewHolder) screen.downloadedRecycler.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError("no row " + file);
    }

    @Test
    public void otherFilesOpenWithReadAccessForTheChosenViewer() {
        row(notes).container.performClick();
        Intent view = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The viewer must be granted read access to the content URI, or it could not open the
        // file.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
