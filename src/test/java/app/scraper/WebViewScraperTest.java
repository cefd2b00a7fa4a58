/*
 * Drives WebViewScraper.showHtml directly with a result page, with its fields set by hand, and
 * checks that it offers the first download link. The file is named from the video id in the page
 * URL, and the scraper lets go of its WebView afterwards.
 */
package app.scraper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.model.DownloadItem;

@RunWith(RobolectricTestRunner.class)
public class WebViewScraperTest {

    @Test
    public void showHtmlOffersTheResultPagesFirstLinkNamedByTheVideoId() {
        // A started Activity gives the WebView a real context to be built with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewScraper scraper = new WebViewScraper();
        DownloadItem[] got = new DownloadItem[1];
        // Setting context, url, webView and callback directly lets showHtml run without first
        // loading any page.
        scraper.context = activity;
        scraper.url = "https://www.tiktok.com/@a/video/7012345678901234567";
        scraper.webView = new WebView(activity);
        scraper.callback = item -> got[0] = item;

        // The page holds two links in the abuttons block; only the first should be used.
        scraper.showHtml("<html><body><img src=\"http://localhost/cover/7012345678901234567.jpg\">"
                + "<div class=\"abuttons\"><a href=\"http://127.0.0.1/dl/a.mp4\">Download</a>"
                + "<a href=\"http://127.0.0.1/dl/b.mp4\">Server 2</a></div></body></html>");

        // The name comes from the numeric id at the end of the page URL, with a fixed prefix and
        // ".mp4" added.
        assertEquals(new File(scraper.downloadDir(), "TikTok_7012345678901234567.mp4").getPath(), got[0].title);
        assertEquals(scraper.url, got[0].url);
        assertEquals("http://127.0.0.1/dl/a.mp4", got[0].parts.get(0).file);
        // The img src on the page becomes the thumbnail.
        assertEquals("http://localhost/cover/7012345678901234567.jpg", got[0].path);
        // After delivering the item the scraper clears its webView field.
        assertNull(scraper.webView);
    }
}
