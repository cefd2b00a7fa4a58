/*
 * Runs detection end to end on this machine. A MockWebServer serves pages and media, and a Python
 * process started once per class answers the media API on a port found free just before. setUp
 * writes both addresses to the preferences before each test, open loads a page from the home box
 * and replays the WebView's start and resource callbacks, and detects waits for the download
 * button to turn BLUE, opens the quality chooser and checks its rows. await sleeps in real time
 * and idles the main looper in turn, so results that background work posts are delivered.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeScreenTest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.dialog.QualityChooserDialog;
import app.model.DownloadItem;
import app.ui.DownloadQueue;
import app.ui.QueueItem;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Media detection: a page opened from the home search box, the WebView's callbacks called as the
 * WebView calls them, then the download button. Pages and media come from 127.0.0.1, the media
 * API from its stand-in (stubs/mediaapi).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaDetectionTest {
    /**
     * The center pixel of the download button once media has been found; any other color means
     * nothing has been found yet.
     */
    public static final int BLUE = 0xFF1565C0;
    static MockWebServer server;
    /**
     * Every path the mock server answered, in order. It is thread-safe because the dispatcher adds
     * from the server's thread while tests read it.
     */
    static final List<String> served = new CopyOnWriteArrayList<>();
    static Process api;
    static String apiUrl;

    /** Serves a video page at any path ending in "/clip", media (their own path as body) for ".mp4" paths. */
    @BeforeClass
    public static void startServers() throws Exception {
        server = new MockWebServer();
        // Cleared so that the list holds this class's requests only.
        served.clear();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                served.add(path);
                // Any path containing .mp4 is served as a download named by Content-Disposition,
                // with the path itself as body, so a fetched file shows which URL was read.
                if (path.contains(".mp4")) {
                    return new MockResponse().setHeader("Content-Type", "video/mp4")
                            .setHeader("Content-Disposition", "attachment; filename=\"Sea clip.mp4\"").setBody(path);
                }
                // A path ending in /clip gets a page with a stream meta tag, an og title and
                // image, and a video with two labeled sources; any other path gets an empty page.
                return new MockResponse().setHeader("Content-Type", "text/html").setBody(!path.endsWith("/clip") ? "<html></html>"
                        : "<html><head><meta name=\"twitter:player:stream\" content=\"" + url("/media/hd.mp4") + "\">"
                        + "<meta property=\"og:title\" content=\"Sea/clip\"><meta property=\"og:image\" content=\"" + url("/t.jpg") + "\">"
                        + "</head><body><video><source src=\"/media/hd.mp4\" label=\"720p\"><source src=\"/media/sd.mp4\" label=\"360p\">"
                        + "</video></body></html>");
            }
        });
        // Port 0 lets the system pick a free port, which url reads back through getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        int port;
        // A throwaway socket is bound only to learn a free port and is closed at once, so the
        // Python process can take the port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        // inheritIO sends the script's output to the test log. The script path is relative to the
        // working directory.
        api = new ProcessBuilder("python3", "stubs/mediaapi/mediaapi.py", String.valueOf(port)).inheritIO().start();
        apiUrl = "http://127.0.0.1:" + port + "/";
        // Connects every 20 ms, up to 500 times (about ten seconds); the first connection that
        // succeeds means the API is listening. If none succeeds the method still returns, and the
        // tests fail later.
        for (int i = 0; i < 500; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(20);
            }
        }
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // Ends the Python process and stops the mock server.
        api.destroy();
        server.shutdown();
    }

    /** The app's hosts set to this machine (the preferences start empty in every test). */
    public static void pointTheAppHere() {
        // Written before each test because the preferences start empty. The announcement path is
        // neither .mp4 nor /clip, so the mock server answers it with an empty page.
        d.v.t.m0("api_base_url", apiUrl);
        d.v.t.m0("announcement_url", url("/a.json"));
    }

    @Before
    public void setUp() {
        pointTheAppHere();
    }

    /** A 127.0.0.1 URL: the browser loads a dotted host as a link ("localhost" would be searched for). */
    public static String url(String path) {
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 2000 rounds of 10 ms, about twenty seconds; the final assert makes a timeout fail.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Types the page into the home search box; the WebView then starts it and loads it and the resources. */
    public static BrowserFragment open(String page, String... resources) {
        HomeScreenTest.CheckedHomeActivity home = HomeScreenTest.startHome();
        home.searchEditText.setText(page);
        home.searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        // Found by its tag, the name showFragment gives it.
        BrowserFragment browser = (BrowserFragment) home.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        // At this point the WebView has only been asked for the URL; the callbacks below stand for
        // the rest of the load.
        assertEquals(page, BrowserFragment.webView.getUrl());
        WebViewClient client = shadowOf(BrowserFragment.webView).getWebViewClient();
        client.onPageStarted(BrowserFragment.webView, page, null);
        // The page URL is reported as a resource too, so the resource scan sees it along with the
        // extra resources.
        client.onLoadResource(BrowserFragment.webView, page);
        for (String resource : resources) {
            client.onLoadResource(BrowserFragment.webView, resource);
        }
        return browser;
    }

    public static int buttonColor() {
        // The background is a bitmap, and its center pixel gives the fill color.
        Bitmap shape = ((BitmapDrawable) BrowserFragment.downloadLayout.getBackground()).getBitmap();
        return shape.getPixel(shape.getWidth() / 2, shape.getHeight() / 2);
    }

    public static QualityChooserDialog tapDownload(BrowserFragment browser) {
        BrowserFragment.downloadLayout.performClick();
        ShadowLooper.idleMainLooper();
        // Null when the tap opened no chooser, as in the nothing-found test.
        return (QualityChooserDialog) browser.getParentFragmentManager().findFragmentByTag(QualityChooserDialog.class.getSimpleName());
    }

    /** Waits for the button to turn blue, taps it and checks the chooser: the name shown, each row's label and file. */
    static QualityChooserDialog detects(String name, BrowserFragment browser, String... rows) throws Exception {
        await(() -> buttonColor() == BLUE);
        QualityChooserDialog chooser = tapDownload(browser);
        assertEquals(name, chooser.nameText.getText().toString());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < chooser.videoList.getChildCount(); i++) {
            TextView label = chooser.videoList.getChildAt(i).findViewById(R.id.tv_quality);
            // Each row reads as its label, a space and its quality's file URL, so a row compares
            // as one string.
            shown.add(label.getText() + " " + chooser.adapter.qualities.get(i).file);
        }
        // The rows must match in number and in order.
        assertEquals(List.of(rows), shown);
        // The chooser holds the browser's own DownloadItem, not a copy.
        assertSame(browser.currentDownload, chooser.details);
        return chooser;
    }

    @Test
    public void metaPageTaskReadsTheSitePage() throws Exception {
        // The /ok.ru/ path sends the page to MetaPageTask, which uses the meta tags: og:title
        // "Sea/clip" becomes "Sea clip", og:image becomes details.path, and the stream is offered
        // as 720P.
        BrowserFragment browser = open(url("/ok.ru/clip"));
        assertEquals(url("/t.jpg"), detects("Sea clip", browser, "720P " + url("/media/hd.mp4")).details.path);
        // A scraper's result turns the resource scan off: a media resource loaded later leaves it.
        DownloadItem found = browser.currentDownload;
        // A media URL of the shape the Facebook test offers, so only the switched-off scan keeps
        // it from replacing the item.
        shadowOf(BrowserFragment.webView).getWebViewClient().onLoadResource(BrowserFragment.webView, url("/v/a_n.mp4?https://video.fbom"));
        assertSame(found, browser.currentDownload);
    }

    @Test
    public void videoListCallbackOffersWhatTheMediaApiFound() throws Exception {
        // The media API's reply offers both sources, in the order the page lists them.
        detects("Sea clip", open(url("/flickr.com/clip")), "720P " + url("/media/hd.mp4"), "360P " + url("/media/sd.mp4"));
    }

    @Test
    public void firstApiScraperOffersWhatTheMediaApiFound() throws Exception {
        detects("Sea clip", open(url("/soundcloud.com/clip")), "720P " + url("/media/hd.mp4"), "360P " + url("/media/sd.mp4"));
    }

    @Test
    public void urlProbeTaskOffersADirectMediaResource() throws Exception {
        // A plain page with a loaded .mp4: the probe offers it as Medium, named from the
        // Content-Disposition without its extension, and details.url stays the page.
        QualityChooserDialog chooser = detects("Sea clip", open(url("/page"), url("/files/a.mp4")), "Medium " + url("/files/a.mp4"));
        assertEquals(url("/page"), chooser.details.url);
    }

    @Test
    public void facebookAndInstagramMediaResourcesAreOffered() throws Exception {
        String fb = url("/v/a_n.mp4?from=https://video.fbom");
        // The file is named after the page's title, which Robolectric's WebView gives as its URL.
        String name = url("/page").replace('/', '_');
        // Each open starts a fresh home screen, so the second check cannot see the first check's
        // item.
        detects(name, open(url("/page"), fb), "720P " + fb);
        String insta = url("/instagram.cdn/b_n.mp4");
        detects(name, open(url("/page"), insta), "720P " + insta);
    }

    @Test
    public void withNothingFoundTheButtonStaysGrayAndSaysSo() throws Exception {
        BrowserFragment browser = open(url("/ok.ru/page"), url("/style.css"));
        // The page is read by MetaPageTask and probed, as is the style sheet; none holds media.
        await(() -> served.contains("/style.css") && Collections.frequency(served, "/ok.ru/page") == 2);
        assertFalse(buttonColor() == BLUE);
        // No chooser opens; a dialog opens instead and is closed with its OK button.
        assertNull(tapDownload(browser));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_ok).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aFileTheWebViewOffersBecomesADownloadItem() {
        BrowserFragment browser = open(url("/page"));
        shadowOf(BrowserFragment.webView).getDownloadListener()
                .onDownloadStart(url("/get?id=1"), "UA", "attachment; filename=\"Sea clip.mp4\"", "video/mp4", 10);
        // The offered file needs no detection, so the button is blue at once and no await is
        // needed.
        assertEquals(BLUE, buttonColor());
        DownloadItem item = tapDownload(browser).details;
        // The title is a full path in the download folder, named by Content-Disposition.
        assertEquals(new File(d.v.t.H(), "Sea clip.mp4").getPath(), item.title);
        assertEquals(url("/page"), item.url);
        assertEquals(url("/get?id=1"), item.parts.get(0).file);
        // The length passed to onDownloadStart, 10, ends up in the part's downloaded field.
        assertEquals(10, item.parts.get(0).downloaded);
    }

    @Test
    public void theMimeTypeAndTheUrlChooseTheKindOfFile() {
        BrowserFragment browser = open(url("/page"));
        android.webkit.DownloadListener offer = shadowOf(BrowserFragment.webView).getDownloadListener();
        // Each case is MIME type, URL path and expected extension, with null meaning not offered.
        // A known media type wins and image/webp gives jpg. With octet-stream the path's extension
        // decides and the query is ignored, so song.mp3?x=apk gives mp3. An unknown extension such
        // as .bin is not offered.
        String[][] cases = {{"audio/mpeg", "/a", "mp3"}, {"image/png", "/a", "png"}, {"image/gif", "/a", "gif"},
                {"image/webp", "/a", "jpg"}, {"application/pdf", "/a", "pdf"}, {"application/msword", "/a", "doc"},
                {"application/octet-stream", "/app.apk", "apk"}, {"application/octet-stream", "/song.mp3?x=apk", "mp3"},
                {"application/vnd.android.package-archive", "/get", "apk"}, {"text/plain", "/b.mp4", "mp4"},
                {"application/octet-stream", "/b.bin", null}, {"text/plain", "/notes.txt", null}};
        for (String[] c : cases) {
            offer.onDownloadStart(url(c[1]), "UA", "attachment; filename=\"f.bin\"", c[0], 1);
            // The header's f.bin keeps the name f and takes the chosen extension. A refused case
            // expects null right after an offered one, so a refusal must also leave no titled item
            // behind.
            assertEquals(c[0] + " " + c[1], c[2] == null ? null : new File(d.v.t.H(), "f." + c[2]).getPath(),
                    browser.currentDownload == null ? null : browser.currentDownload.title);
        }
    }

    @Test
    public void aPageOfAnUnlistedSiteLoadsWhileTheSiteListHoldsAnEntry() {
        // A queue entry is present, yet the page must still load and the button stay gray.
        DownloadQueue.items.add(new QueueItem());
        try {
            open(url("/page"));
            assertFalse(buttonColor() == BLUE);
        } finally {
            // Cleared in finally because items is static and would otherwise carry into later
            // tests.
            DownloadQueue.items.clear();
        }
    }
}
