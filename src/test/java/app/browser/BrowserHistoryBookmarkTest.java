/*
 * Drives the browser's history and bookmark screens through HomeActivity under Robolectric and
 * reuses BrowserNavigationTest's search, menu, clipboard and share helpers. visit and longPress
 * act as a user would: visit enters a URL and delivers a page icon, and longPress sends a real
 * down and up a simulated second apart, so that the list's own long-press handling opens the row
 * menu. Results are checked in the views, in the databases (the history table and TabDatabase) and
 * in the preferences read through d.v.t. The bookmark list fills from a loader, so bookmarks polls
 * in real time before the list is read.
 */
package app.browser;

import static app.browser.BrowserNavigationTest.PAGE;
import static app.browser.BrowserNavigationTest.choose;
import static app.browser.BrowserNavigationTest.clipboard;
import static app.browser.BrowserNavigationTest.search;
import static app.browser.BrowserNavigationTest.sharedText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.valvonex.videodownloader.activity.HomeScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.TabDatabase;
import app.model.DownloadInfo;
import app.ui.BookmarkDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowserHistoryBookmarkTest {

    /**
     * A second page on PAGE's host, so the history holds two distinct rows.
     */
    static final String NEXT = "http://127.0.0.1:8080/b.html";

    /** Opens the page in the browser and lets its icon arrive, which records it in the history. */
    static void visit(BrowserFragment browser, String url) {
        browser.searchField.setText(url);
        // Done goes through the browser field's own editor action, the path a key press takes.
        browser.searchField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        WebView web = BrowserFragment.webView;
        // Only the arrival of the icon callback matters here, so a blank 4x4 bitmap is enough.
        shadowOf(web).getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    static void touch(View list, int action, float y, long down) {
        // The event sits at x 20 and the given y. down is the gesture's start time, shared by DOWN
        // and UP so the list reads them as one gesture.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 20, y, 0);
        list.dispatchTouchEvent(event);
        // Recycled once dispatched, because obtain takes it from a shared pool.
        event.recycle();
    }

    /** A long press on a row of the list: the menu it opens. */
    static ShadowAlertDialog longPress(ViewGroup list, int row) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a pending layout of the list first
        long down = SystemClock.uptimeMillis();
        // Ten pixels below the row's top, so the touch lands inside that row.
        float y = list.getChildAt(row).getTop() + 10;
        touch(list, MotionEvent.ACTION_DOWN, y, down);
        // Holding DOWN for a simulated second passes the long-press timeout, so the long click
        // fires before UP arrives.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(list, MotionEvent.ACTION_UP, y, down);
        ShadowLooper.idleMainLooper();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    static int historyRows(BrowserFragment browser) {
        // Counts the stored table directly, so the check covers the database and not only the list
        // view.
        return (int) DatabaseUtils.queryNumEntries(browser.database.getReadableDatabase(), "history");
    }

    @Test
    public void historyListsPagesOpensARowAndItsRowMenuActs() {
        HomeActivity home = HomeScreenTest.startHome();
        // search loads PAGE, then visit loads PAGE and NEXT again and sends their icons, which
        // leaves two history rows.
        BrowserFragment browser = search(home, PAGE);
        visit(browser, PAGE);
        visit(browser, NEXT);
        // Going home first means History is opened from the home toolbar's menu.
        HomeActivity.homeButton.performClick();
        ShadowLooper.idleMainLooper();
        choose(home, HomeActivity.moreButton, R.id.action_history);
        BrowserFragment history = (BrowserFragment) BrowserNavigationTest.current(home);
        assertEquals(View.VISIBLE, history.historyList.getVisibility());
        assertEquals(2, history.historyList.getChildCount());

        // Row 1 is PAGE, as the copy below shows, so the history list puts the newer visit first.
        ShadowAlertDialog menu = longPress(history.historyList, 1);
        assertEquals(1, history.historyAdapter.selectedPosition);
        // Four items, used below as 0 open in new tab, 1 copy, 2 share, 3 delete.
        assertEquals(4, menu.getAdapter().getCount());
        menu.clickOnItem(1);
        assertEquals(PAGE, clipboard(home));
        longPress(history.historyList, 1).clickOnItem(2);
        // sharedText reads the chooser just started, so each share is checked right after its
        // click.
        assertEquals(history.historyItems.get(1).key, sharedText(home));
        // Deleting row 1 must remove it both from the list and from the history table.
        longPress(history.historyList, 1).clickOnItem(3);
        ShadowLooper.idleMainLooper();
        assertEquals(1, history.historyList.getChildCount());
        assertEquals(1, historyRows(history));

        // Open in a new tab: a tab row for the page, selected, and the page shown in the browser.
        longPress(history.historyList, 0).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        browser = (BrowserFragment) BrowserNavigationTest.current(home);
        assertEquals(NEXT, shadowOf(BrowserFragment.webView).getLastLoadedUrl());
        List<DownloadInfo> tabs = new TabDatabase(home).getTabs();
        // The first browser tab plus the new one at index 1, whose tag is the URL and whose id the
        // browser now holds as its current tab.
        assertEquals(2, tabs.size());
        assertEquals(NEXT, tabs.get(1).tag);
        assertEquals(tabs.get(1).id, browser.currentTab.id);

        // History from the browser's own menu; a tap on a row opens it.
        choose(home, browser.moreButton, R.id.action_history);
        history = (BrowserFragment) BrowserNavigationTest.current(home);
        assertEquals(1, history.historyList.getChildCount());
        long down = SystemClock.uptimeMillis();
        // A DOWN and UP at y 10 with no idle between them is a tap on the only row.
        touch(history.historyList, MotionEvent.ACTION_DOWN, 10, down);
        touch(history.historyList, MotionEvent.ACTION_UP, 10, down);
        assertEquals(View.GONE, history.historyList.getVisibility());
        assertEquals(NEXT, shadowOf(BrowserFragment.webView).getLastLoadedUrl());
    }

    /** Opens the bookmark list from the browser's menu and waits for its loader to fill it. */
    static ListView bookmarks(HomeActivity home, BrowserFragment browser) {
        choose(home, browser.moreButton, R.id.action_bookmarks);
        // Polls up to 250 times at 20 ms, about five seconds, until the loader sets an adapter or
        // shows the empty view. A slower loader leaves the list unfilled and the caller's checks
        // fail.
        for (int i = 0; i < 250 && BookmarkDialog.bookmarkList.getAdapter() == null
                && BookmarkDialog.emptyView.getVisibility() != View.VISIBLE; i++) {
            SystemClock.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return BookmarkDialog.bookmarkList;
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndTheirMenuActs() {
        HomeActivity home = HomeScreenTest.startHome();
        BrowserFragment browser = search(home, PAGE);
        ListView list = bookmarks(home, browser);
        // With no bookmarks the empty view shows and the list is hidden. The dialog is dismissed
        // so that the next bookmarks call gets a fresh one.
        assertEquals(View.VISIBLE, BookmarkDialog.emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Bookmarks PAGE, the page loaded now; NEXT is then loaded and bookmarked from the home
        // menu.
        choose(home, browser.moreButton, R.id.action_add_bookmark);
        assertEquals(home.getString(R.string.bookmarked), ShadowToast.getTextOfLatestToast());
        browser.searchField.setText(NEXT);
        browser.searchField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The home toolbar (and its menu button) is hidden over the browser; its menu is opened directly.
        choose(home, HomeActivity.moreButton, R.id.action_add_bookmark);
        list = bookmarks(home, browser);
        // Kept so the test can see this dialog close once a row is chosen.
        AlertDialog listDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, BookmarkDialog.emptyView.getVisibility());

        // Row 0 loads PAGE, so this list shows the oldest bookmark first, the reverse of the
        // history.
        list.performItemClick(null, 0, 0);
        assertFalse(listDialog.isShowing());
        assertEquals(PAGE, shadowOf(BrowserFragment.webView).getLastLoadedUrl());

        list = bookmarks(home, browser);
        listDialog = ShadowAlertDialog.getLatestAlertDialog();
        // This row menu's order differs from the history menu: 1 shares, 2 copies, 3 deletes.
        longPress(list, 1).clickOnItem(1);
        assertEquals(NEXT, sharedText(home));
        longPress(list, 1).clickOnItem(2);
        assertEquals(NEXT, clipboard(home));
        longPress(list, 1).clickOnItem(3);
        // Deletion asks first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list reloads in the background after a delete, so its count is polled as in
        // bookmarks.
        for (int i = 0; i < 250 && list.getAdapter().getCount() != 1; i++) {
            SystemClock.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getCount());
        // Bookmarks are kept in the "web_link" preference as a JSON array, and after NEXT is
        // deleted only PAGE remains.
        assertEquals("[\"" + PAGE + "\"]", d.v.t.R("web_link", null));
        // Item 0 opens the bookmark and also closes the list dialog.
        longPress(list, 0).clickOnItem(0);
        assertFalse(listDialog.isShowing());
        assertEquals(PAGE, shadowOf(BrowserFragment.webView).getLastLoadedUrl());
    }
}
