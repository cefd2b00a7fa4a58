/*
 * Runs MetaPageTask on the test thread against two canned pages. A page with stream, title and
 * image meta tags yields a DownloadItem that is handed to the callback and also stored in the
 * VideoHolder. A page without those tags yields nothing.
 */
package app.scraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.model.DownloadItem;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MetaPageTaskTest {

    @Test
    public void readsTheStreamTitleAndImageFromMetaTagsAndOffersNothingWithout() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head>"
                    + "<meta name=\"twitter:player:stream\" content=\"http://127.0.0.1/v.mp4\">"
                    + "<meta property=\"og:title\" content=\"A/B clip\">"
                    + "<meta property=\"og:image\" content=\"http://127.0.0.1/t.jpg\"></head></html>"));
            // The second queued reply is an empty page, used by the second run further down.
            server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head></head></html>"));
            DownloadItem[] got = new DownloadItem[1];
            VideoHolder holder = new VideoHolder();
            String page = server.url("/watch").toString();
            new MetaPageTask(holder, page, item -> got[0] = item).run();

            // The og:title has its slash replaced by a space and ".mp4" added, under the holder's
            // download directory.
            assertEquals(new File(holder.downloadDir(), "A B clip.mp4").getPath(), got[0].title);
            assertEquals(page, got[0].url);
            assertEquals("http://127.0.0.1/t.jpg", got[0].path);
            assertEquals("http://127.0.0.1/v.mp4", got[0].parts.get(0).file);
            // The single part from the player stream meta tag gets index 720, although the page
            // gives no height.
            assertEquals(720, got[0].parts.get(0).index);
            // The same item the callback received must also be stored on the holder.
            assertEquals(got[0], holder.video);

            got[0] = null;
            // With no meta tags the callback receives no item, so got[0] stays null.
            new MetaPageTask(new VideoHolder(), page, item -> got[0] = item).run();
            assertNull(got[0]);
        }
    }
}
