/*
 * Runs real downloads through the app's download service against a local MockWebServer and checks
 * how the downloads screen shows and controls them. startServer and the volatile slow flag decide
 * the server's answers, download submits a request, and openDownloads opens the screen from home.
 * await polls a condition while running the main looper, since the service works on other threads
 * and posts its updates back. setUp starts a fresh server and home for each test, and tearDown
 * shuts the download service and the server.
 */
package com.valvonex.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.download.DownloadRequest;
import app.download.ServiceRegistry;
import app.download.core.service.DownloadService;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class StartDownloadActivityTest {
    /**
     * Shared by the static helpers and replaced by each startServer call.
     */
    public static MockWebServer server;
    /**
     * Read by the dispatcher on the server's own threads while the test thread flips it, hence
     * volatile; true makes media bodies trickle.
     */
    public static volatile boolean slow;
    private HomeActivity home;

    /** Media on 127.0.0.1: 40000 bytes, at once or in 8 s while slow; "/bad/..." fails after 0.3 s. */
    public static void startServer() throws Exception {
        server = new MockWebServer();
        slow = false;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Any path under /bad/ answers 500, but only after a 300 ms header delay, so the
                // failure arrives 0.3 s after the request.
                if (request.getPath().startsWith("/bad/")) {
                    return new MockResponse().setResponseCode(500).setHeadersDelay(300, TimeUnit.MILLISECONDS);
                }
                // Every other path returns 40000 zero bytes; throttled at 1024 bytes per 200 ms
                // that is 40000 / 1024 ≈ 39 chunks, about 7.8 s, long enough to pause or cancel
                // mid-download.
                MockResponse media = new MockResponse().setBody(new Buffer().write(new byte[40000]));
                return slow ? media.throttleBody(1024, 200, TimeUnit.MILLISECONDS) : media;
            }
        });
        // Port 0 lets the system pick a free port; server.url builds URLs with whatever port was
        // chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A download through the app's engine into its folder, named by the path's last part. */
    public static File download(String path) {
        // The target is named by the path's last part, so "/bad/failed.mp4" becomes failed.mp4,
        // the name the row helper searches for.
        File file = new File(d.v.t.H(), path.substring(path.lastIndexOf('/') + 1));
        new DownloadRequest.Builder(server.url(path).toString(), file.getPath()).submit();
        return file;
    }

    /** The downloads screen as home's download button opens it. */
    public static StartDownloadActivity openDownloads(HomeActivity home) {
        home.downloadButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        StartDownloadActivity screen = Robolectric.buildActivity(StartDownloadActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Polls every 10 ms for up to 1000 rounds, about 10 s plus looper time, idling the main looper
     * each round so posted UI updates land; the final assertion fails the test if the condition
     * never held.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        startServer();
        home = HomeScreenTest.startHome();
    }

    @After
    public void tearDown() throws Exception {
        // Both are shut after every test so no task or server thread from one test runs on into
        // the next.
        ServiceRegistry.get(DownloadService.class).shutdown();
        server.shutdown();
    }

    @Test
    public void tasksShowTheirStateAndProgressAndFinishIntoTheNewestFiles() throws Exception {
        // old.mp4 is 1536 bytes, shown as 1.5 KB, and gets a fixed past modification time so it
        // sorts after the new download.
        File old = new File(d.v.t.H(), "old.mp4");
        Files.write(old.toPath(), new byte[1536]);
        assertTrue(old.setLastModified(1614834360000L));
        slow = true;
        download("/bad/failed.mp4");
        download("/run.mp4");
        // Waiting for both requests to reach the server makes sure both tasks have started before
        // the screen opens.
        await(() -> server.getRequestCount() == 2);

        StartDownloadActivity screen = openDownloads(home);
        // Both counters show 2 because the failing and the running task both count as downloading.
        assertEquals("2", HomeActivity.downloadingCount.getText().toString());
        assertEquals("2", StartDownloadActivity.downloadingCountView.getText().toString());
        StartDownloadActivity.DownloadViewHolder failed = row(screen, "failed.mp4");
        StartDownloadActivity.DownloadViewHolder run = row(screen, "run.mp4");
        // A failed task offers Retry; clicking it sends a third request, which fails again and
        // brings Retry back.
        await(() -> failed.statusView.getText().toString().equals("Retry"));
        failed.statusView.performClick();
        await(() -> server.getRequestCount() == 3 && failed.statusView.getText().toString().equals("Retry"));

        await(() -> run.progressBar.getProgress() > 0 && run.statusView.getText().toString().equals("Pause"));
        // 40000 bytes is 40000 / 1024 = 39.0625 KB, shown with two decimals as 39.06 KB after the
        // downloaded part.
        assertTrue(run.sizeView.getText().toString().endsWith("/39.06 KB"));
        // Pause turns the label to Continue; slow is cleared before resuming so the rest of the
        // body arrives at once.
        run.statusView.performClick();
        await(() -> run.statusView.getText().toString().equals("Continue"));
        slow = false;
        run.statusView.performClick();
        // Two finished files are expected: the new run.mp4 and the older old.mp4.
        await(() -> screen.downloadedFiles.size() == 2);

        // Only the failed task is left downloading, so the home counter and the adapter both drop
        // to 1.
        assertEquals("1", HomeActivity.downloadingCount.getText().toString());
        assertEquals(1, screen.adapter.getItemCount());
        assertEquals("2", StartDownloadActivity.downloadedCountView.getText().toString());
        // Finished rows are ordered newest first, so run.mp4 is at position 0 and old.mp4 at 1.
        View newest = finishedRow(screen, 0);
        View older = finishedRow(screen, 1);
        assertEquals("run.mp4", ((TextView) newest.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("39.06 KB", ((TextView) newest.findViewById(R.id.tv_file_size)).getText().toString());
        assertEquals("old.mp4", ((TextView) older.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals("1.5 KB", ((TextView) older.findViewById(R.id.tv_file_size)).getText().toString());
        // The date column uses yyyy-MM-dd HH:mm in the default time zone, so the expected text is
        // built the same way instead of written out.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(old.lastModified()),
                ((TextView) older.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void cancelAsksThenResumesOrDeletesTheTask() throws Exception {
        slow = true;
        File file = download("/cancel.mp4");
        StartDownloadActivity screen = openDownloads(home);
        StartDownloadActivity.DownloadViewHolder row = row(screen, "cancel.mp4");
        await(() -> row.task.downloaded > 0 && row.statusView.getText().toString().equals("Pause"));

        // Opening the confirm dialog pauses the task, as the Continue label shows while the dialog
        // is up; the negative button resumes it.
        row.cancelIcon.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm delete?", shadowOf(ask).getTitle().toString());
        await(() -> row.statusView.getText().toString().equals("Continue"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> row.statusView.getText().toString().equals("Pause"));

        row.cancelIcon.performClick();
        // Confirming removes the task from the adapter and from the service and deletes both the
        // partial .temp file and the target; the .temp check is polled rather than asserted at
        // once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, screen.adapter.getItemCount());
        assertTrue(ServiceRegistry.get(DownloadService.class).getAll().isEmpty());
        await(() -> !new File(file.getPath() + ".temp").exists());
        assertFalse(file.exists());
        // With no task left, the home downloading counter is hidden rather than showing 0.
        assertEquals(View.GONE, HomeActivity.downloadingCount.getVisibility());
    }

    /**
     * Searches only rows attached to the downloading list, by their shown name, and throws
     * AssertionError when none matches, so the screen must be laid out and the row on screen.
     */
    private static StartDownloadActivity.DownloadViewHolder row(StartDownloadActivity screen, String name) {
        RecyclerView list = screen.downloadingRecycler;
        for (int i = 0; i < list.getChildCount(); i++) {
            StartDownloadActivity.DownloadViewHolder row = (StartDownloadActivity.DownloadViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.nameView.getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static View finishedRow(StartDownloadActivity screen, int position) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, which
        // assertNotNull turns into a plain failure.
        RecyclerView.ViewHolder row = screen.downloadedRecycler.findViewHolderForAdapterPosition(position);
        assertNotNull(row);
        return row.itemView;
    }

    @Test
    public void aTaskFinishingWhileItsRowIsScrolledAwayLeavesTheList() throws Exception {
        slow = true;
        download("/first.mp4");
        download("/second.mp4");
        StartDownloadActivity screen = openDownloads(home);
        StartDownloadActivity.DownloadViewHolder first = row(screen, "first.mp4");
        StartDownloadActivity.DownloadViewHolder second = row(screen, "second.mp4");
        await(() -> first.statusView.getText().toString().equals("Pause"));
        first.statusView.performClick();
        await(() -> first.statusView.getText().toString().equals("Continue"));

        // A list one row high scrolled to the other row; a row scrolled away goes to the pool.
        RecyclerView list = screen.downloadingRecycler;
        // With a view cache size of 0, a row scrolled off goes straight to the recycled pool and
        // loses its adapter position, which the assertion below checks.
        list.setItemViewCacheSize(0);
        // A list exactly one row high can show only one of the two rows, so scrolling to second
        // pushes first out.
        list.getLayoutParams().height = first.itemView.getHeight();
        list.scrollToPosition(second.getAdapterPosition());
        WhatsappStatusActivityTest.layout(screen.getWindow().getDecorView());
        assertEquals(RecyclerView.NO_POSITION, first.getAdapterPosition());

        slow = false;
        // The task is resumed through the service, since its holder is no longer bound; once
        // finished it must still leave the adapter and the counter must drop to 1.
        ServiceRegistry.get(DownloadService.class).start(first.task.name);
        await(() -> screen.adapter.getItemCount() == 1);
        assertEquals("second.mp4", screen.adapter.tasks.get(0).getFileName());
        assertEquals("1", StartDownloadActivity.downloadingCountView.getText().toString());
    }
}
