package app.scraper;

import app.model.DownloadItem;
import app.network.ItemListener;

import e.g.b.b.e.a.rl;

import java.io.File;
import java.util.ArrayList;

public class MetaPageTask implements Runnable {
    public final MetaHolder owner;
    public final String url;
    public final ItemListener callback;

    public MetaPageTask(MetaHolder owner, String url, ItemListener callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            j.a.f.c_2 con = (j.a.f.c_2) rl.t(url);
            con.g("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36");
            j.a.h.i_2 doc = con.e();
            String link = doc.R("meta[name=twitter:player:stream]").i().c("content");
            String title = doc.R("meta[property=og:title]").i().c("content").replace(("/"), (" "));
            String thumbnail = doc.R("meta[property=og:image]").i().c("content");
            ArrayList<DownloadItem.Part> parts = new ArrayList<>();
            parts.add(new DownloadItem.Part(720, 0, link, 0L));

            String outputPath = new File(owner.downloadDir(), title + ".mp4").getPath();
            owner.video = new DownloadItem(outputPath, url, 0, parts, thumbnail);
            callback.onFinished(owner.video);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
