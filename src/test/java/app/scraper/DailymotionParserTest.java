/*
 * Feeds a master HLS playlist with two variants to a DailymotionFetchTask and checks the list it
 * leaves in the DailymotionParser, in playlist order.
 */
package app.scraper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DailymotionParserTest {

    @Test
    public void fetchTaskReadsEachVariantOfTheMasterManifest() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The first variant carries a PROGRESSIVE-URI attribute, while the second has only a
            // relative playlist line under its tag.
            server.enqueue(new MockResponse().setBody("#EXTM3U\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720,NAME=\"720\","
                    + "PROGRESSIVE-URI=\"http://127.0.0.1/h264-720.mp4#cell=cdn\"\n"
                    + "http://127.0.0.1/720.m3u8\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,NAME=\"360\"\n"
                    + "360/index.m3u8\n"));
            DailymotionParser parser = new DailymotionParser();
            // run() is called directly, so the fetch and parse finish on the test thread before
            // the asserts.
            new DailymotionFetchTask(parser, server.url("/cdn/manifest/video/x1.m3u8").toString()).run();

            assertEquals(2, parser.videos.size());
            assertEquals(720, parser.videos.get(0).index);
            // When PROGRESSIVE-URI is present it is used instead of the playlist line, with its
            // fragment kept.
            assertEquals("http://127.0.0.1/h264-720.mp4#cell=cdn", parser.videos.get(0).file);
            assertEquals(360, parser.videos.get(1).index);
            // A relative line is resolved against the manifest URL: x1.m3u8 in
            // /cdn/manifest/video/ plus 360/index.m3u8 gives /cdn/manifest/video/360/index.m3u8.
            assertEquals(server.url("/cdn/manifest/video/360/index.m3u8").toString(), parser.videos.get(1).file);
        }
    }
}
