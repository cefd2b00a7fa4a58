package app.scraper;

import app.model.DownloadItem;
import app.network.ItemListener;
import app.util.Outline;

public class SecondApiScraper extends ScraperBase {
    public DownloadItem video;

    public void requestVideoFallback(String url, ItemListener callback) {
        Outline.request("dd.php?videourl=", url, api()).F(new SecondApiCallback(this, url, callback));
    }
}
