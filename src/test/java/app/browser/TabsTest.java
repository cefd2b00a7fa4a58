/*
 * Exercises the tab list in one long scenario: opening it from home or from a page, switching,
 * closing, adding normal and private tabs, and leaving by the back arrow or the Back key. The
 * static helpers openTabList, tap and selected are package-visible for reuse, and they rely on
 * BrowserNavigationTest.current to read the fragment in the nav host. The test seeds a TabDatabase
 * before opening the list, and each step depends on the state the previous one left.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;
import com.valvonex.videodownloader.activity.HomeScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.database.TabDatabase;
import app.model.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Idling the looper finishes the navigation so the cast to AddTabFragment sees the new screen.
     */
    static AddTabFragment openTabList(HomeActivity home) {
        HomeActivity.addTabButton.performClick();
        ShadowLooper.idleMainLooper();
        return (AddTabFragment) BrowserNavigationTest.current(home);
    }

    /** Taps a view of the tab at the position, once the list has been laid out. */
    static void tap(RecyclerView list, int position, int viewId) {
        // Advancing 100 ms of looper time lets the RecyclerView lay out;
        // findViewHolderForAdapterPosition returns null for rows not yet bound, which would throw
        // here.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Tests compare this with tab ids after each tap to see which tab became current.
     */
    static int selected() {
        return d.v.t.J("selected_tab_id", 1);
    }

    @Test
    public void theTabListOpensClosesAddsAndResetsTabs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = HomeScreenTest.startHome();
        TabDatabase database = new TabDatabase(home);
        // addHomeTab adds a second row, and updateTab gives the row with id 2 a page, so the list
        // starts with a home tab and a page tab.
        database.addHomeTab();
        database.updateTab(new DownloadInfo(2, "A", BrowserNavigationTest.PAGE, "null", false));

        // From home: the snapshot is saved into the selected tab, and the list shows both normal
        // tabs; tapping the second opens its page.
        AddTabFragment tabs = openTabList(home);
        // Opening the list from home saves a screenshot named after selected tab id 1 and stores
        // its path in the first row.
        File snapshot = new File(home.getExternalFilesDir(null), "1.png");
        assertTrue(snapshot.length() > 0);
        assertEquals(snapshot.getPath(), database.getTabs().get(0).path);
        assertEquals(View.GONE, HomeActivity.bottomLayout.getVisibility());
        // Child fragment 0 is the pager's normal page and child fragment 1 is its private page.
        TabFragment normal = (TabFragment) tabs.getChildFragmentManager().getFragments().get(0);
        assertEquals(2, normal.tabList.getAdapter().getItemCount());
        tap(normal.tabList, 1, R.id.rl_tab);
        assertEquals(2, selected());
        assertTrue(BrowserNavigationTest.current(home) instanceof BrowserFragment);
        assertEquals(BrowserNavigationTest.PAGE, shadowOf(BrowserFragment.webView).getLastLoadedUrl());

        // From the page: closing the selected tab selects its left neighbour; closing the first
        // selects its right one; closing the last leaves one fresh home tab.
        tabs = openTabList(home);
        normal = (TabFragment) tabs.getChildFragmentManager().getFragments().get(0);
        // Position 1 (id 2) is selected, so closing it selects its left neighbour, id 1.
        tap(normal.tabList, 1, R.id.img_cancle);
        assertEquals(1, selected());
        tabs.addTabButton.performClick();
        int added = normal.tabs.get(1).id;
        // Add appended a tab at position 1; closing position 0 now selects the tab to its right,
        // the added one.
        tap(normal.tabList, 0, R.id.img_cancle);
        assertEquals(added, selected());
        // Closing the only remaining tab leaves a single fresh row whose tag is the text "null",
        // and that row becomes selected.
        tap(normal.tabList, 0, R.id.img_cancle);
        List<DownloadInfo> left = database.getTabs();
        assertEquals(1, left.size());
        assertEquals("null", left.get(0).tag);
        assertEquals(left.get(0).id, selected());
        assertEquals(1, normal.tabs.size());

        // Add makes a normal home tab here and a private one on the private page.
        tabs.addTabButton.performClick();
        assertEquals(2, normal.tabs.size());
        tabs.viewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        PrivateTabFragment personal = (PrivateTabFragment) tabs.getChildFragmentManager().getFragments().get(1);
        assertEquals(View.VISIBLE, personal.emptyView.getVisibility());
        tabs.addTabButton.performClick();
        assertEquals(View.GONE, personal.emptyView.getVisibility());
        DownloadInfo first = personal.tabs.get(0);
        // Private tabs carry resumable set, as the replacement tab checked below does too.
        assertTrue(first.resumable);

        // Selecting the only private tab and closing it puts a fresh private home tab in its place.
        tap(personal.tabList, 0, R.id.rl_tab);
        assertEquals(first.id, selected());
        tap(personal.tabList, 0, R.id.img_cancle);
        assertEquals(1, personal.tabs.size());
        assertTrue(personal.tabs.get(0).id != first.id && personal.tabs.get(0).resumable);
        assertEquals(personal.tabs.get(0).id, selected());

        // Back returns to the page, with only the bottom bar shown.
        tabs.backButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(BrowserNavigationTest.current(home) instanceof BrowserFragment);
        assertEquals(View.VISIBLE, HomeActivity.bottomLayout.getVisibility());
        assertEquals(View.GONE, HomeActivity.searchLayout.getVisibility());

        // A tab without a page opens on the home screen.
        normal = (TabFragment) openTabList(home).getChildFragmentManager().getFragments().get(0);
        // Position 1 is the tab added after the list was emptied, which has no page.
        tap(normal.tabList, 1, R.id.rl_tab);
        assertEquals(normal.tabs.get(1).id, selected());
        assertTrue(BrowserNavigationTest.current(home) instanceof HomeFragment);

        // The Back key leaves the list for home with the full bars.
        openTabList(home);
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(BrowserNavigationTest.current(home) instanceof HomeFragment);
        assertEquals(View.VISIBLE, HomeActivity.searchLayout.getVisibility());
    }
}
