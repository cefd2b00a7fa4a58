/*
 * Queues an asynchronous request for the page URL and lets VideoListCallback build the item and
 * notify the listener.
 */
package app.scraper;

import app.network.ItemListener;
import app.util.Outline;

public class FirstApiScraper extends VideoHolder {

    public void requestVideo(String url, ItemListener callback) {
        Outline.request("dd.php?videourl=", url, api()).enqueue(new VideoListCallback(this, url, callback));
    }
}
