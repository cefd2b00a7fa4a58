/*
 * Checks both API scrapers against a local server. Each scraper turns a canned JSON answer into a
 * DownloadItem, or into null, and hands it to an ItemListener. The await helper blocks on a latch
 * until that callback fires, so the asynchronous request can be asserted in line. The second test
 * shows that an empty answer, an answer missing a field, and a closed server all still reach the
 * callback, with null.
 */
package app.scraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import app.model.DownloadItem;
import app.network.ItemListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class ApiScrapersTest {

    @Test
    public void listCallbackOffersEachSizeFromTheApiAnswer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One entry offers two sizes. Each size becomes a part whose index is the height from
            // its WxH field, so 1280x720 gives 720 and 640x360 gives 360, kept in the answer's
            // order.
            server.enqueue(new MockResponse().setBody("[{\"Video_1_Url\":\"http://127.0.0.1/hd.mp4?sig=1\",\"Video_1_WH\":\"1280x720\","
                    + "\"Video_2_Url\":\"http://127.0.0.1/sd.mp4\",\"Video_2_WH\":\"640x360\","
                    + "\"Video_Title\":\"Clip/One\",\"Video_Image\":\"http://127.0.0.1/t.jpg\"}]"));
            d.v.t.m0("api_base_url", server.url("/api/").toString());
            FirstApiScraper scraper = new FirstApiScraper();
            DownloadItem item = await(listener -> scraper.requestVideo("http://127.0.0.1/page", listener));

            // The page URL is appended to the query exactly as given, without percent-encoding.
            assertEquals("/api/dd.php?videourl=http://127.0.0.1/page", server.takeRequest().getPath());
            // The title becomes a file path in the scraper's download directory: the slash in
            // "Clip/One" turns into a space and ".mp4" is added.
            assertEquals(new File(scraper.downloadDir(), "Clip One.mp4").getPath(), item.title);
            assertEquals("http://127.0.0.1/page", item.url);
            // The item's path holds the thumbnail image URL, not a file path.
            assertEquals("http://127.0.0.1/t.jpg", item.path);
            assertEquals(2, item.parts.size());
            assertEquals(720, item.parts.get(0).index);
            // The query string on the first video URL is dropped from the part's file.
            assertEquals("http://127.0.0.1/hd.mp4", item.parts.get(0).file);
            assertEquals(360, item.parts.get(1).index);
        }
    }

    @Test
    public void callbacksHandOnNullForAnEmptyAnswerAnAnswerMissingAFieldOrAServerThatIsGone() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The three queued answers are used in call order: the second scraper's fallback takes
            // the first, and the two first-scraper calls take the others.
            server.enqueue(new MockResponse().setBody("[{\"Video_Title\":\"Nothing\",\"Video_Image\":null}]"));
            server.enqueue(new MockResponse().setBody("[{\"Video_Title\":\"Nothing\",\"Video_Image\":null}]"));
            // This answer has a video but no title or image field, and it must still produce null.
            server.enqueue(new MockResponse().setBody("[{\"Video_1_Url\":\"http://127.0.0.1/a.mp4\",\"Video_1_WH\":\"640x360\"}]"));
            d.v.t.m0("api_base_url", server.url("/").toString());
            assertNull(await(listener -> new SecondApiScraper().requestVideoFallback("http://127.0.0.1/page", listener)));
            assertNull(await(listener -> new FirstApiScraper().requestVideo("http://127.0.0.1/page", listener)));
            assertNull(await(listener -> new FirstApiScraper().requestVideo("http://127.0.0.1/page", listener)));
        }
        // The server is closed by now, so the request fails to connect, and the callback must
        // still fire with null rather than never.
        assertNull(await(listener -> new FirstApiScraper().requestVideo("http://127.0.0.1/page", listener)));
        assertNull(await(listener -> new SecondApiScraper().requestVideoFallback("http://127.0.0.1/page", listener)));
    }

    /**
     * A one-element array lets the lambda pass its result out, and the latch makes the caller wait
     * for it. If nothing arrives within ten seconds the test fails; a delivered null is returned
     * as it is.
     */
    private static DownloadItem await(Consumer<ItemListener> request) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        DownloadItem[] got = new DownloadItem[1];
        request.accept(item -> {
            got[0] = item;
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return got[0];
    }
}
