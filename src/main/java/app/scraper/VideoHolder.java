/*
 * A ScraperBase whose video field holds the item its tasks last built.
 */
package app.scraper;

import app.model.DownloadItem;

public class VideoHolder extends ScraperBase {
    public DownloadItem video;
}
