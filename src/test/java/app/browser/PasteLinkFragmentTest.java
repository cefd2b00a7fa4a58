/*
 * Drives the paste-link screen inside a running HomeActivity under Robolectric, with a local
 * MockWebServer that answers only /dd.php requests. Those requests get whatever JSON the test last
 * put in answer, and the server records their path in asked. Each test opens the screen through
 * the home grid and pastes a link via the clipboard and the paste button. It then polls the main
 * looper until the quality chooser appears or the input shows the not-supported error. The TikTok
 * path instead captures the object the page script receives as "App" through the ScriptBridge
 * shadow, then feeds it result HTML from another thread.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.valvonex.videodownloader.activity.HomeScreenTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.dialog.QualityChooserDialog;
import app.model.BrowserState;
import app.model.DownloadItem;
import app.model.HistoryGroup;
import app.network.ItemListener;
import app.scraper.WebViewScraper;
import app.util.AdUtils;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Registering ScriptBridge as a shadow makes every WebView the app creates record the script
 * interface it is given, which the TikTok test reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PasteLinkFragmentTest.ScriptBridge.class)
public class PasteLinkFragmentTest {

    /** Keeps the object a WebView hands its page's script as "App", as the script reaches it. */
    @Implements(WebView.class)
    public static class ScriptBridge extends ShadowWebView {
        /**
         * Static so the test can reach it without a handle on the WebView; it holds only the most
         * recently added interface, and nothing here resets it between tests.
         */
        static Object app;

        /**
         * Runs the normal shadow bookkeeping first so ShadowWebView queries such as
         * getLastLoadedUrl still work, then keeps the object whatever name it was registered
         * under.
         */
        @Implementation
        @Override
        protected void addJavascriptInterface(Object object, String name) {
            super.addJavascriptInterface(object, name);
            app = object;
        }
    }

    /**
     * Compared verbatim with the input layout's error, so any change to the app's wording fails
     * every refusal check.
     */
    private static final String NOT_SUPPORTED = "This link is not supported";
    private final MockWebServer server = new MockWebServer();
    /**
     * Volatile because the dispatcher runs on the server's own thread, reading answer and writing
     * asked while the test thread does the opposite.
     */
    private volatile String answer;
    private volatile String asked;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The video and thumbnail URLs inside answer also point here; they get 404 and
                // leave asked untouched, so asked reflects only the API call.
                if (!request.getPath().startsWith("/dd.php")) {
                    return new MockResponse().setResponseCode(404);
                }
                asked = request.getPath();
                return new MockResponse().setBody(answer);
            }
        });
        // Port 0 lets the system choose a free port, and binding to loopback keeps server.url on
        // 127.0.0.1.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        d.v.t.m0("api_base_url", server.url("/").toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = HomeScreenTest.startHome();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * For each site, a wrong-form link must be refused without a request. A good link with a
     * playable answer opens the chooser, and the same link with an answer lacking any video URL is
     * refused with no progress dialog left open.
     */
    @Test
    public void eachApiSiteFetchesItsLinkIntoTheChooserAndRefusesOthers() throws Exception {
        // label, a link of its form, one of another form (null: the label takes any text)
        String[][] sites = {
                {"Instagram", "https://www.instagram.com/p/Ab1/", "https://www.instagram.com/stories/u/1/"},
                {"IGTV", "https://www.instagram.com/tv/Ab1/", "https://www.instagram.com/reel/Ab1/"},
                {"Reels", "https://www.instagram.com/reel/Ab1/", "https://www.instagram.com/p/Ab1/"},
                {"Facebook", "https://www.facebook.com/watch/?v=1", null},
                {"Twitter", "https://twitter.com/u/status/1", null},
                {"Pinterest", "https://pin.it/Ab1", null},
        };
        // Each pass leaves the screen via back and clears asked, so assertNull(asked) only sees
        // the current site's traffic.
        for (String[] site : sites) {
            PasteLinkFragment screen = open(site[0]);
            if (site[2] != null) {
                paste(screen, site[2]);
                assertEquals(site[0], NOT_SUPPORTED, screen.linkInputLayout.getError().toString());
                assertNull(asked);
            }

            // Video_1_WH of 1280x720 is expected to become a first part whose index is 720, the
            // height.
            answer = "[{\"Video_1_Url\":\"" + server.url("/v.mp4") + "\",\"Video_1_WH\":\"1280x720\","
                    + "\"Video_Title\":\"A/clip\",\"Video_Image\":\"" + server.url("/t.jpg") + "\"}]";
            paste(screen, site[1]);
            // The fetch happens off the main thread, so the test polls instead of asserting right
            // after the paste.
            assertTrue(site[0], await(() -> chooser() != null));
            QualityChooserDialog chooser = chooser();
            // The link goes after videourl= unencoded, so the recorded path must match it
            // character for character.
            assertEquals("/dd.php?videourl=" + site[1], asked);
            assertEquals(site[1], chooser.details.url);
            assertEquals(720, chooser.details.parts.get(0).index);
            chooser.dismiss();

            answer = "[{\"Video_Title\":\"none\",\"Video_Image\":\"\"}]";
            paste(screen, site[1]);
            assertTrue(site[0], await(() -> NOT_SUPPORTED.equals(String.valueOf(screen.linkInputLayout.getError()))));
            assertNull(AdUtils.progressDialog);

            // Back must land on HomeFragment with the search bar restored before the next site's
            // tile can be clicked.
            back(screen.backButton::performClick);
            asked = null;
        }
    }

    @Test
    public void tiktokLinkGoesThroughThePageScriptIntoTheChooser() throws Exception {
        PasteLinkFragment screen = open("Tiktok");
        // A non-TikTok link is refused at once, before any page loading.
        paste(screen, "https://www.youtube.com/watch?v=1");
        assertEquals(NOT_SUPPORTED, screen.linkInputLayout.getError().toString());

        String link = "https://vm.tiktok.com/ZM1/";
        paste(screen, link);
        // The paste created a scraper and registered it with its WebView; the shadow kept that
        // object.
        WebViewScraper scraper = (WebViewScraper) ScriptBridge.app;
        // Faking the finish of the result page makes the scraper inject its script, shown by a
        // javascript URL containing window.atob( being loaded.
        scraper.webViewClient.onPageFinished(scraper.webView, "https://snaptik.app/");
        assertTrue(shadowOf(scraper.webView).getLastLoadedUrl().contains("window.atob("));
        script(scraper, server.url("/v.mp4").toString());
        assertTrue(await(() -> chooser() != null));
        assertEquals(server.url("/v.mp4").toString(), chooser().details.parts.get(0).file);
        chooser().dismiss();

        paste(screen, link);
        // An href of "null" counts as no result: refusal, and no progress dialog left open.
        script((WebViewScraper) ScriptBridge.app, "null");
        assertTrue(await(() -> NOT_SUPPORTED.equals(String.valueOf(screen.linkInputLayout.getError()))));
        assertNull(AdUtils.progressDialog);
        back(home::onBackPressed);
    }

    /** The result page's html, handed to App.showHtml on the script's own thread. */
    private static void script(WebViewScraper scraper, String href) throws InterruptedException {
        // Joining guarantees showHtml has returned before the test polls; whatever it posts to the
        // main thread runs while await idles the looper.
        Thread bridge = new Thread(() -> scraper.showHtml("<html><body><img src=\"http://127.0.0.1/c/7012345678.jpg\">"
                + "<div class=\"abuttons\"><a href=\"" + href + "\">Download</a></div></body></html>"));
        bridge.start();
        bridge.join();
    }

    /** Pinterest's tile is the grid's way to this screen; it shows whichever site BrowserState holds as it opens. */
    private PasteLinkFragment open(String label) {
        RecyclerView grid = home.findViewById(R.id.recycler_home_item);
        // Only children already laid out are checked, and every one labelled Pinterest is clicked.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((TextView) grid.getChildAt(i).findViewById(R.id.txt_site_name)).getText().toString().equals("Pinterest")) {
                grid.getChildAt(i).findViewById(R.id.ll_home).performClick();
            }
        }
        // The group is replaced after the click but before the looper runs the navigation, which
        // is what makes the screen show another label; the icon is always the Instagram one here
        // and nothing checks it.
        if (!label.equals("Pinterest")) {
            BrowserState.getInstance().group = new HistoryGroup(R.drawable.icon_insta, label, new ArrayList<>());
        }
        ShadowLooper.idleMainLooper();
        PasteLinkFragment screen = (PasteLinkFragment) home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        assertEquals(View.GONE, HomeActivity.searchLayout.getVisibility());
        assertEquals(label, screen.siteName.getText().toString());
        return screen;
    }

    /**
     * Using the real clipboard makes the paste button read the link as a user's paste would;
     * idling the looper then runs the click's posted work.
     */
    private void paste(PasteLinkFragment screen, String link) {
        ((ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", link));
        screen.pasteButton.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen's back arrow or the system back key. */
    private void back(Runnable press) {
        press.run();
        ShadowLooper.idleMainLooper();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof HomeFragment);
        assertEquals(View.VISIBLE, HomeActivity.searchLayout.getVisibility());
        assertEquals("Downloader", HomeActivity.homeTitle.getText().toString());
    }

    /**
     * Null while the dialog is not shown; it is found by a tag equal to its simple class name.
     */
    private QualityChooserDialog chooser() {
        return (QualityChooserDialog) home.getSupportFragmentManager().findFragmentByTag(QualityChooserDialog.class.getSimpleName());
    }

    /**
     * Returns the final check instead of failing, so callers wrap it in assertTrue. The wait is at
     * most 500 rounds of 10 ms, about five seconds, plus looper work.
     */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return done.getAsBoolean();
    }

    /**
     * Each of the four site callbacks receives the same item on its own thread.
     */
    @Test
    public void aResultFromAWorkerThreadOpensTheChooserOnTheMainThread() throws Exception {
        PasteLinkFragment screen = open("Twitter");
        ArrayList<DownloadItem.Part> parts = new ArrayList<>();
        parts.add(new DownloadItem.Part(720, 1280, server.url("/v.mp4").toString(), 0L));
        DownloadItem item = new DownloadItem(new java.io.File(d.v.t.H(), "A clip.mp4").getPath(), "https://twitter.com/u/status/1", 0, parts, null);
        for (ItemListener callback : new ItemListener[]{new TwitterCallback(screen), new FacebookCallback(screen),
                new PinterestCallback(screen), new TiktokCallback(screen)}) {
            Thread worker = new Thread(() -> callback.onFinished(item));
            worker.start();
            worker.join();
            // The worker left the fragment manager alone: the chooser comes with the main thread's turn.
            home.getSupportFragmentManager().executePendingTransactions();
            assertNull(chooser());
            ShadowLooper.idleMainLooper();
            // assertSame shows the dialog holds the very item object passed to the callback.
            assertSame(item, chooser().details);
            chooser().dismiss();
            ShadowLooper.idleMainLooper();
        }
    }
}
