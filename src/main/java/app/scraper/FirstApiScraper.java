package app.scraper;

import app.model.DownloadItem;
import app.network.ItemListener;
import app.util.Outline;

public class FirstApiScraper extends ScraperBase {
    public DownloadItem video;

    public void requestVideo(String url, ItemListener callback) {
        Outline.request("dd.php?videourl=", url, api()).F(new FirstApiCallback(this, url, callback));
    }
}
