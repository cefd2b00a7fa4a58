/*
 * Runs the browser's quality chooser against servers and helpers shared with MediaDetectionTest.
 * Each test opens a flickr.com path on the local server, waits for the download button to turn
 * blue, and opens a chooser with two rows. One test downloads twice and follows the files, the
 * notification and the DownloadService tasks to completion. The other checks the storage request
 * and the Wi-Fi-only refusal.
 */
package app.dialog;

import static app.browser.MediaDetectionTest.BLUE;
import static app.browser.MediaDetectionTest.await;
import static app.browser.MediaDetectionTest.buttonColor;
import static app.browser.MediaDetectionTest.open;
import static app.browser.MediaDetectionTest.tapDownload;
import static app.browser.MediaDetectionTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.valvonex.videodownloader.activity.SettingsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.browser.BrowserFragment;
import app.browser.MediaDetectionTest;
import app.download.ServiceRegistry;
import app.download.core.service.DownloadService;
import core.download.task.DownloadInfo;

/**
 * The quality chooser the browser's download button opens on a page with two sizes (read through
 * the media API stand-in): the tap on its download button, the engine and the notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityChooserDialogTest {

    /**
     * Started once for the class, since both tests use the same servers.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        MediaDetectionTest.startServers();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        MediaDetectionTest.stopServers();
    }

    @Before
    public void setUp() {
        MediaDetectionTest.pointTheAppHere();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static QualityChooserDialog chooser(BrowserFragment browser) throws Exception {
        // Waits until buttonColor reports BLUE before tapping, then requires exactly two quality
        // rows.
        await(() -> buttonColor() == BLUE);
        QualityChooserDialog chooser = tapDownload(browser);
        assertEquals(2, chooser.videoList.getChildCount());
        return chooser;
    }

    /**
     * Any failure, including a missing file, yields an empty string, so the file can be polled
     * inside await.
     */
    static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void downloadsTheChosenQualityToAFreeNameAndNotifies() throws Exception {
        grantStorage();
        BrowserFragment browser = open(url("/flickr.com/clip"));
        QualityChooserDialog chooser = chooser(browser);
        // Picks the second row; the finished file must contain the text /media/sd.mp4, tying the
        // choice to what was fetched.
        chooser.videoList.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        chooser.downloadButton.performClick();
        ShadowLooper.idleMainLooper();
        // A successful start dismisses the chooser, and the first download does not show the
        // rating prompt.
        assertFalse(chooser.isAdded());
        View rating = ((HomeActivity) browser.requireActivity()).ratingRelativeLayout;
        assertEquals(View.GONE, rating.getVisibility());

        File file = new File(d.v.t.H(), "Sea clip.mp4");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits until exactly one notification remains, using the download-complete layout, and
        // the file holds the expected body.
        await(() -> notifications.getAllNotifications().size() == 1
                && notifications.getAllNotifications().get(0).contentView.getLayoutId() == R.layout.layout_notification_download_complete
                && read(file).equals("/media/sd.mp4"));
        Notification done = notifications.getAllNotifications().get(0);
        assertEquals("Downloading info channel", done.getChannelId());

        // The name is taken now: the same quality again goes to " (1)"; the second download
        // brings up the rating prompt.
        chooser(browser).downloadButton.performClick();
        // The rating prompt appears right after the second click, with no looper idle in between.
        assertEquals(View.VISIBLE, rating.getVisibility());
        File second = new File(d.v.t.H(), "Sea clip (1).mp4");
        List<DownloadInfo> tasks = ServiceRegistry.get(DownloadService.class).getAll();
        await(() -> tasks.size() == 2 && tasks.stream().allMatch(task -> task.state == DownloadInfo.State.FINISH));
        assertEquals("/media/sd.mp4", read(second));
        assertEquals("/media/sd.mp4", read(file));
        for (DownloadInfo task : tasks) {
            // Each task's tag joins the thumbnail URL and the page URL with the separator "(:-)".
            assertEquals(url("/t.jpg") + "(:-)" + url("/flickr.com/clip"), task.tag);
        }
    }

    @Test
    public void withoutStorageItAsksAndWithWifiOnlyItRefusesWithoutWifi() throws Exception {
        // Storage is not granted yet, so the first tap asks for the permission.
        BrowserFragment browser = open(url("/flickr.com/clip"));
        QualityChooserDialog chooser = chooser(browser);
        chooser.downloadButton.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(browser.requireActivity()).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage();
        // Flipping the switch in a separately started SettingsActivity turns on the Wi-Fi-only
        // option the chooser then checks.
        Robolectric.setupActivity(SettingsActivity.class).findViewById(R.id.switch_wifi_only).performClick();
        chooser.downloadButton.performClick();
        ShadowLooper.idleMainLooper();
        // The refusal is a toast only: the dialog stays up, no task is created and no file is
        // written.
        assertEquals("Wifi not connected", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isAdded());
        assertTrue(ServiceRegistry.get(DownloadService.class).getAll().isEmpty());
        assertFalse(new File(d.v.t.H(), "Sea clip.mp4").exists());
    }
}
