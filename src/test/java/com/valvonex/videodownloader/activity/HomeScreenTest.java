/*
 * Starts the home screen the way a launch would and checks its behaviour. startHome builds
 * CheckedHomeActivity through the full lifecycle and idles the main looper so work posted during
 * start-up has run, and other tests reuse it to reach home. The tests cover launcher resolution
 * and the shortcut grid, the announcement dialog built from JSON served locally, the rating prompt
 * and the delayed exit on Back, rebuilding the grid after its fragment is detached and attached,
 * and volume key handling.
 */
package com.valvonex.videodownloader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.browser.HomeFragment;
import app.database.TabDatabase;
import app.model.DownloadInfo;
import d.v.t;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * Starts the app as Android would: the manifest's providers and Application (TestDemoApplication),
 * then its launcher activity, begun behind HomeActivity's package check. Also the README's start
 * command: it saves a picture of the home screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /** The launcher as the package check accepts it: running under the name the activity joins. */
    public static class CheckedHomeActivity extends HomeActivity {
        @Override
        public String getPackageName() {
            // Returning the three package parts joined is what lets HomeActivity's package check
            // pass under Robolectric.
            return packagePrefix + packageMiddle + packageSuffix;
        }
    }

    public static CheckedHomeActivity startHome() {
        // setup() runs create, start, resume and visible, and the idle then runs anything those
        // steps posted.
        CheckedHomeActivity activity = Robolectric.buildActivity(CheckedHomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void homeScreenStartsAndShowsItsSiteShortcuts() throws Exception {
        // Resolving the launcher intent inside the app's own package confirms that the manifest
        // names HomeActivity itself as the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0).activityInfo.name);

        CheckedHomeActivity activity = startHome();
        RecyclerView grid = activity.findViewById(R.id.recycler_home_item);
        // The grid must hold at least eight shortcuts, and the first tile's name is checked as
        // well.
        assertTrue(grid.getAdapter().getItemCount() >= 8);
        TextView first = grid.getChildAt(0).findViewById(R.id.txt_site_name);
        assertEquals("Facebook", first.getText().toString());

        View root = activity.getWindow().getDecorView();
        // An exact 1080x1920 measure and layout give the view tree a size without a real display,
        // and NATIVE graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // target/ is resolved against the working directory, and the absolute path is printed so
        // the picture can be found.
        File png = new File("target/home-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen picture: " + png);
    }

    /** Starts home with the announcement JSON served from 127.0.0.1; the dialog it shows, or null. */
    private static AlertDialog announcementFrom(MockWebServer server, String json) throws Exception {
        // The answer is queued before home starts, so the fetch made at start-up receives it.
        server.enqueue(new MockResponse().setBody(json));
        t.m0("announcement_url", server.url("/a10.json").toString());
        // The latest dialog is remembered so that a new one can be detected by identity
        // afterwards.
        Object before = ShadowDialog.getLatestDialog();
        startHome();
        // Waits up to five seconds for home to request the announcement.
        server.takeRequest(5, TimeUnit.SECONDS);
        // Polls for up to 40 × 50 ms, about two seconds, idling the looper each round so the
        // result posted to the main thread can show its dialog; if no new dialog appears, null is
        // returned.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowDialog.getLatestDialog() == before ? null : (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String announcement(int isFromPlay) {
        return "{\"IsFromPlay\": " + isFromPlay + ", \"Image\": \"http://127.0.0.1:9/banner.png\", \"Link\": \"http://127.0.0.1/app\", \"Message\": \"m\"}";
    }

    @Test
    public void theAnnouncementOffersInstallOrAMandatoryUpdate() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // An IsFromPlay value of 1 shows the message dialog, and its positive button opens the
            // Link.
            AlertDialog install = announcementFrom(server, announcement(1));
            assertEquals("IMPORTANT MESSAGE!", ((TextView) install.findViewById(R.id.title)).getText().toString());
            install.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("http://127.0.0.1/app", opened.getDataString());

            // A value of 2 shows an update dialog with no negative button, which Back does not
            // dismiss.
            AlertDialog update = announcementFrom(server, announcement(2));
            assertTrue(update.isShowing());
            assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            update.onBackPressed();
            assertTrue(update.isShowing());

            // Any other value, or a broken JSON, shows nothing.
            assertNull(announcementFrom(server, announcement(3)));
            assertNull(announcementFrom(server, "{\"IsFromPlay\": 1,"));
        }
    }

    @Test
    public void theRatingPromptClosesOrRatesAndBackLeavesThroughTheBackScreen() {
        TabDatabase tabs = new TabDatabase(RuntimeEnvironment.getApplication());
        tabs.updateTab(new DownloadInfo(1, "A", "http://127.0.0.1:8080/a.html", "null", false));
        CheckedHomeActivity activity = startHome();
        // The rating layout is made visible by hand. Close and rate both hide it, and rate also
        // starts an ACTION_VIEW.
        activity.ratingRelativeLayout.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ratingClose_button).performClick();
        assertEquals(View.GONE, activity.ratingRelativeLayout.getVisibility());
        activity.ratingRelativeLayout.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ratingRate_button).performClick();
        assertEquals(View.GONE, activity.ratingRelativeLayout.getVisibility());
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        // The selected tab opened its page; Back leaves it for home, and Back again exits.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        // The second Back shows a ProgressDialog, and the stored tab's tag stays the text "null".
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertEquals("null", tabs.getTabs().get(0).tag);
        // After 2000 ms the loading dialog is gone and the back screen shows, but the activity is
        // still open; it finishes only after a further 2000 ms.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertFalse(loading.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_constraintLayout).getVisibility());
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theHomeGridHoldsEachShortcutOnceWhenItsViewIsMadeAgain() {
        CheckedHomeActivity activity = startHome();
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment home = manager.findFragmentById(R.id.nav_host_fragment);
        assertTrue(home instanceof HomeFragment);
        // commitNow runs each transaction at once, so the detach and attach destroy and rebuild
        // the fragment's view before the grid is read.
        manager.beginTransaction().detach(home).commitNow();
        manager.beginTransaction().attach(home).commitNow();
        RecyclerView grid = activity.findViewById(R.id.recycler_home_item);
        // Exactly eight items after the rebuild shows the shortcuts were not added a second time.
        assertEquals(8, grid.getAdapter().getItemCount());
    }

    @Test
    public void volumeKeysAreLeftToTheSystem() {
        CheckedHomeActivity activity = startHome();
        // Returning false shows the activity did not consume the key, so it goes on to the system.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }
}
