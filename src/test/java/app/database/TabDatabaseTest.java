/*
 * Checks that a fresh TabDatabase holds one home row, that updateTab rewrites every field of the
 * row with the given id, and that removeTab can leave the table empty.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.model.DownloadInfo;

@RunWith(RobolectricTestRunner.class)
public class TabDatabaseTest {

    @Test
    public void freshDatabaseHoldsOneHomeTabThatUpdatesAndRemoves() {
        TabDatabase db = new TabDatabase(RuntimeEnvironment.getApplication());
        List<DownloadInfo> tabs = db.getTabs();
        assertEquals(1, tabs.size());
        DownloadInfo home = tabs.get(0);
        // The title sits in url and the page address in tag; tag and path default to the text
        // "null", not a Java null.
        assertEquals("Home page", home.url);
        assertEquals("null", home.tag);
        assertEquals("null", home.path);
        assertFalse(home.resumable);

        db.updateTab(new DownloadInfo(home.id, "Example", "http://127.0.0.1/page", "/shot.png", true));
        DownloadInfo updated = db.getTabs().get(0);
        assertEquals("Example", updated.url);
        assertEquals("http://127.0.0.1/page", updated.tag);
        assertEquals("/shot.png", updated.path);
        assertTrue(updated.resumable);

        // Removing the only row leaves an empty list; nothing here recreates a home tab.
        db.removeTab(updated);
        assertTrue(db.getTabs().isEmpty());
    }
}
