/*
 * Builds a single-part download from a page's own meta tags. Jsoup fetches the URL with a desktop
 * browser user agent, and the stream link, title and image come from twitter:player:stream,
 * og:title and og:image. The item is stored in the owner's video field before the listener gets
 * it. A missing tag makes first() null, which throws and reports null.
 */
package app.scraper;

import app.model.DownloadItem;
import app.network.ItemListener;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.File;
import java.util.ArrayList;

public class MetaPageTask implements Runnable {
    public final VideoHolder owner;
    public final String url;
    public final ItemListener callback;

    public MetaPageTask(VideoHolder owner, String url, ItemListener callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Connection con = Jsoup.connect(url);
            con.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36");
            Document doc = con.get();
            String link = doc.select("meta[name=twitter:player:stream]").first().attr("content");
            String title = doc.select("meta[property=og:title]").first().attr("content").replace("/", " ");
            String thumbnail = doc.select("meta[property=og:image]").first().attr("content");
            ArrayList<DownloadItem.Part> parts = new ArrayList<>();
            // The single part is always tagged with height 720, whatever the stream's real size.
            parts.add(new DownloadItem.Part(720, 0, link, 0L));

            String outputPath = new File(owner.downloadDir(), title + ".mp4").getPath();
            owner.video = new DownloadItem(outputPath, url, 0, parts, thumbnail);
            callback.onFinished(owner.video);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinished(null);
        }
    }
}
