/*
 * Shared helpers and tests for the browser reached from the home screen. search types into the
 * home box, choose opens a toolbar's overflow popup and taps an item, and clipboard and sharedText
 * read what copy and share produced. Each test starts a fresh HomeActivity through HomeScreenTest
 * and idles the main looper after each action, so that posted work such as fragment transactions
 * and popups runs before the checks. Robolectric's WebView fetches nothing, so the client
 * callbacks are called by hand in a real load's order and the results are read from shadow state:
 * the last loaded URL, the back-forward entries and the reload count.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.valvonex.videodownloader.activity.HomeScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.database.TabDatabase;
import app.model.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
public class BrowserNavigationTest {

    /**
     * Nothing needs to answer on this port, because Robolectric's WebView only records the URL.
     */
    static final String PAGE = "http://127.0.0.1:8080/a.html";
    /**
     * The link RatingRateClickListener opens; share from either menu must send this text.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.valvonex.videodownloader";

    static Object current(HomeActivity home) {
        // The fragment now in the navigation host, which is the screen being shown.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    /** Types the text into the home search box and presses Done; a repeat waits out the 2 s guard. */
    public static BrowserFragment search(HomeActivity home, String text) {
        // Two seconds of simulated time run the pending busy reset left by an earlier search.
        // Without it a second search in the same test would be ignored.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.searchEditText.setText(text);
        home.searchEditText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Runs the transaction that showFragment queued, so the browser is current when it is
        // read.
        ShadowLooper.idleMainLooper();
        return (BrowserFragment) current(home);
    }

    static ListView listIn(View view) {
        // A depth-first search for the first ListView under the view, or null when there is none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Opens a more-menu and taps its item in the popup on screen. */
    public static void choose(Activity activity, View moreButton, int itemId) {
        moreButton.performClick();
        ShadowLooper.idleMainLooper();
        // The popup is a window of its own, so it is looked up among the window manager's views;
        // the last one added is the menu just opened.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        ListView list = listIn(views.get(views.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks the row whose item id matches. An id the menu lacks clicks nothing, and the
            // test carries on.
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) list.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    public static String clipboard(Context context) {
        // getPrimaryClip is null when nothing was copied, so this throws in that case.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The text handed to the share chooser the activity started last. */
    public static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, and that intent's EXTRA_TEXT is what was shared.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static boolean tinted(View button, int color) {
        // Builds the filter the browser is expected to set and compares by equality, so both the
        // color and the SRC_ATOP mode must match.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP).equals(((android.widget.ImageView) button).getColorFilter());
    }

    @Test
    public void homeSearchBoxOpensAUrlOrTheChosenEnginesResults() {
        HomeActivity home = HomeScreenTest.startHome();
        BrowserFragment browser = search(home, PAGE);
        // The URL is loaded as given and is also shown in the browser's own search field.
        assertEquals(PAGE, shadowOf(BrowserFragment.webView).getLastLoadedUrl());
        assertEquals(PAGE, browser.searchField.getText().toString());

        HomeActivity.homeButton.performClick();
        ShadowLooper.idleMainLooper();
        // Changing the stored engine changes how plain text becomes a results URL, and the query's
        // space arrives encoded as %20.
        d.v.t.m0("selected_search_engine", home.getString(R.string.bing));
        search(home, "red cats");
        assertEquals("https://www.bing.com/search?q=red%20cats", shadowOf(BrowserFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void aPageLoadsAndTheToolbarButtonsMoveThroughIt() {
        HomeActivity home = HomeScreenTest.startHome();
        BrowserFragment browser = search(home, PAGE);
        WebView web = BrowserFragment.webView;
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(web).pushEntryToHistory(PAGE); // Robolectric's WebView keeps no back-forward list itself
        // Called in a real load's order: started, 40 percent (which shows the bar), committed,
        // icon, 100 percent, finished (which hides it).
        client.onPageStarted(web, PAGE, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, BrowserFragment.progressBar.getVisibility());
        assertEquals(40, BrowserFragment.progressBar.getProgress());
        client.onPageCommitVisible(web, PAGE);
        shadowOf(web).getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        client.onPageFinished(web, PAGE);
        assertEquals(View.GONE, BrowserFragment.progressBar.getVisibility());

        // After the load, the first tab row holds the URL as tag, the title as url, and a path to
        // an icon file that exists on disk.
        DownloadInfo tab = new TabDatabase(home).getTabs().get(0);
        assertEquals(PAGE, tab.tag);
        assertEquals(web.getTitle(), tab.url);
        assertTrue(tab.path.endsWith("/1.png") && new File(tab.path).isFile());
        // Exactly one history row for PAGE, although the page was both searched and loaded.
        assertEquals(1, DatabaseUtils.queryNumEntries(browser.database.getReadableDatabase(), "history",
                "history_URL = ?", new String[]{PAGE}));

        // A link on the page leads to a second page, then back, forward, and no further forward.
        String next = "http://127.0.0.1:8080/b.html";
        // false means the browser lets the WebView follow the link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, next));
        shadowOf(web).pushEntryToHistory(next);
        // Back returns to PAGE and tints next black because forward is possible. Forward reaches
        // next, and a further forward press leaves the button gray because the history ends there.
        HomeActivity.previousButton.performClick();
        assertEquals(PAGE, web.getUrl());
        assertTrue(tinted(HomeActivity.nextButton, home.getResources().getColor(android.R.color.black)));
        HomeActivity.nextButton.performClick();
        assertEquals(next, web.getUrl());
        HomeActivity.nextButton.performClick();
        assertTrue(tinted(HomeActivity.nextButton, home.getResources().getColor(android.R.color.darker_gray)));
        browser.refreshButton.performClick();
        // Refresh is seen as a javascript: URL that reloads the page.
        assertEquals("javascript:window.location.reload( true )", shadowOf(web).getLastLoadedUrl());
        HomeActivity.homeButton.performClick();
        // Going home swaps in HomeFragment and clears the static webView, so later code must get
        // the new WebView after each search.
        ShadowLooper.idleMainLooper();
        assertTrue(current(home) instanceof HomeFragment);
        assertNull(BrowserFragment.webView);

        // A YouTube link shows the "not supported" panel; either of its buttons closes it.
        for (boolean close : new boolean[]{true, false}) {
            // Each pass searches again, because the previous pass ended on the home screen.
            browser = search(home, "https://m.youtube.com/watch?v=1");
            assertEquals(View.VISIBLE, browser.unsupportedContainer.getVisibility());
            (close ? browser.closeButton : browser.recommendButton).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, browser.unsupportedContainer.getVisibility());
            assertTrue(current(home) instanceof HomeFragment);
        }
    }

    @Test
    public void desktopSiteFromEitherMenuFlipsTheFlagAndTheWebView() {
        HomeActivity home = HomeScreenTest.startHome();
        // Set from the home menu before any browser exists, so the new WebView starts with desktop
        // settings.
        choose(home, HomeActivity.moreButton, R.id.action_desktop_site);
        assertTrue(d.v.t.F("is_desktop_site"));
        BrowserFragment browser = search(home, PAGE);
        WebSettings settings = BrowserFragment.webView.getSettings();
        assertTrue(settings.getUserAgentString().contains("Macintosh"));
        assertTrue(settings.getUseWideViewPort() && settings.supportZoom());

        // The count is taken before the toggle so that exactly one reload can be asserted.
        int reloads = shadowOf(BrowserFragment.webView).getReloadInvocations();
        choose(home, browser.moreButton, R.id.action_desktop_site);
        assertFalse(d.v.t.F("is_desktop_site"));
        assertTrue(settings.getUserAgentString().contains("Mobile"));
        assertFalse(settings.getUseWideViewPort() || settings.supportZoom());
        assertEquals(reloads + 1, shadowOf(BrowserFragment.webView).getReloadInvocations());
    }

    @Test
    public void aRequestToAShippedAdHostGetsTheBlankResponse() throws Exception {
        HomeActivity home = HomeScreenTest.startHome();
        search(home, PAGE);
        WebView web = BrowserFragment.webView;
        // A listed ad host gets an empty text/plain response; read() returning -1 shows the body
        // is empty.
        WebResourceResponse blank = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://pagead2.googlesyndication.com/a.js"));
        assertEquals("text/plain", blank.getMimeType());
        assertEquals(-1, blank.getData().read());
        // An unlisted host gives null, which leaves the request to the WebView.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, request("http://127.0.0.1:8080/a.js")));
    }

    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            // Only getUrl differs between requests; the other answers are fixed.
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void copyLinkAndShareAppFromBothMenus() {
        HomeActivity home = HomeScreenTest.startHome();
        // On the home screen, copy takes the home box's text even when it is not a URL.
        home.searchEditText.setText("cats");
        choose(home, HomeActivity.moreButton, R.id.action_copy_link);
        assertEquals("cats", clipboard(home));
        choose(home, HomeActivity.moreButton, R.id.action_share_with_friends);
        assertEquals(STORE, sharedText(home));

        // Inside the browser, copy takes the page's URL instead.
        BrowserFragment browser = search(home, PAGE);
        choose(home, browser.moreButton, R.id.action_copy_link);
        assertEquals(PAGE, clipboard(home));
        choose(home, browser.moreButton, R.id.action_share_with_friends);
        assertEquals(STORE, sharedText(home));
    }
}
