/*
 * Probes URLs with UrlProbeTask and checks how the served Content-Type and URL extension pick the
 * saved file's extension. A dispatcher answers by path so that one server can serve every probe
 * and the page it refers to, in any order. Video, audio, PDF and package files become items named
 * "Title" plus an extension, with the page's og:image as thumbnail for media. Stream segments,
 * HTML, and octet-streams without a known package extension produce nothing.
 */
package app.scraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.model.DownloadItem;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UrlProbeTaskTest {

    @Test
    public void namesVideoAudioPdfAndApkAndSkipsStreamsAndPages() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // Matching by prefix means that both /app.apk and /app-unknown get
            // application/octet-stream, and only the URL extension tells them apart.
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String path = request.getPath();
                    String type = path.startsWith("/clip") ? "video/mp4" : path.startsWith("/song") ? "audio/mpeg"
                            : path.startsWith("/doc") ? "application/pdf" : path.startsWith("/app") ? "application/octet-stream"
                            : path.startsWith("/seg") ? "video/mp2t" : "text/html";
                    // Only /page carries an og:image tag; every other path returns five plain
                    // bytes.
                    String body = path.equals("/page") ? "<meta property=\"og:image\" content=\"http://127.0.0.1/t.jpg\">" : "12345";
                    return new MockResponse().setHeader("Content-Type", type).setBody(body);
                }
            });
            DownloadNamer namer = new DownloadNamer();
            String page = server.url("/page").toString();
            String dir = namer.getDownloadDir().getPath();

            // A video/mp4 reply gives Title.mp4, with the thumbnail taken from the page and the
            // page URL kept as the item's url.
            DownloadItem video = probe(namer, server.url("/clip").toString(), page);
            assertEquals(new File(dir, "Title.mp4").getPath(), video.title);
            assertEquals("http://127.0.0.1/t.jpg", video.path);
            assertEquals(page, video.url);
            assertEquals(server.url("/clip").toString(), video.parts.get(0).file);
            assertEquals(new File(dir, "Title.mp3").getPath(), probe(namer, server.url("/song").toString(), page).title);
            assertEquals(new File(dir, "Title.pdf").getPath(), probe(namer, server.url("/doc").toString(), page).title);
            // An octet-stream is named by its .apk URL extension, and it gets no thumbnail.
            DownloadItem apk = probe(namer, server.url("/app.apk").toString(), page);
            assertEquals(new File(dir, "Title.apk").getPath(), apk.title);
            assertNull(apk.path);

            // A video/mp2t segment, an HTML reply, and an octet-stream with no package extension
            // all leave the callback unused.
            assertNull(probe(namer, server.url("/seg").toString(), page));
            assertNull(probe(namer, server.url("/other").toString(), page));
            assertNull(probe(namer, server.url("/app-unknown").toString(), page));
        }
    }

    @Test
    public void namesAnXapkPackageXapk() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody("12345"));
            DownloadNamer namer = new DownloadNamer();
            // An octet-stream served under a .xapk URL is saved with the .xapk extension instead
            // of .apk.
            assertEquals(new File(namer.getDownloadDir(), "Title.xapk").getPath(),
                    probe(namer, server.url("/game.xapk").toString(), server.url("/page").toString()).title);
        }
    }

    /**
     * Runs the task synchronously and returns null when no item was handed over.
     */
    private static DownloadItem probe(DownloadNamer namer, String url, String page) {
        DownloadItem[] got = new DownloadItem[1];
        new UrlProbeTask(namer, url, "Title", item -> got[0] = item, page).run();
        return got[0];
    }
}
