/*
 * Sends the same request as FirstApiScraper, but VideoListFallbackCallback parses the reply,
 * keeping every mp4 entry without merging repeated heights.
 */
package app.scraper;

import app.network.ItemListener;
import app.util.Outline;

public class SecondApiScraper extends VideoHolder {

    public void requestVideoFallback(String url, ItemListener callback) {
        Outline.request("dd.php?videourl=", url, api()).enqueue(new VideoListFallbackCallback(this, url, callback));
    }
}
