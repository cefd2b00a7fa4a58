package app.scraper;

import app.model.DownloadItem;
import app.network.ItemListener;

import e.g.b.b.e.a.rl;

import java.io.File;
import java.util.ArrayList;

public class BitDownloaderTask implements Runnable {
    public final BitDownloaderHolder owner;
    public final String url;
    public final ItemListener callback;

    public BitDownloaderTask(BitDownloaderHolder owner, String url, ItemListener callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            j.a.f.c_2 conn = (j.a.f.c_2) rl.t("https://bitdownloader.com/download");
            conn.g("Mozilla/5.0");
            conn.f(20000);
            ((j.a.f.c_2.b) conn.a_4).g(j.a.a.c_2.GET);
            conn.a("video", url);
            conn.d(true);
            j.a.f.c_2.e_2 res = (j.a.f.c_2.e_2) conn.c();
            j.a.h.i_2 doc = res.k();
            j.a.j.c_2 row = doc.R(".downloadSection");
            ArrayList<DownloadItem.Part> parts = new ArrayList<>();
            String thumbnail = null;
            if (row.j("img").size() == 1) {
                thumbnail = row.j("img").i().c("src");
            }
            String title = null;
            if (row.j(".title").size() == 1) {
                title = row.j(".title").i().S().replace(("/"), (" "));
            }
            j.a.h.i_2 table = row.j(".downloadsTable").i();
            ArrayList<j.a.h.i_2> quality = table.R("td:eq(0)");
            ArrayList<String> videoQuality = new ArrayList<>();
            for (j.a.h.i_2 el : quality) {
                String d = el.S();
                if (d.contains("x")) {
                    d = d.substring(d.indexOf("x") + 1);
                    if (d.equals("0")) {
                        videoQuality.add("360");
                    } else {
                        videoQuality.add(d);
                    }
                } else if (d.contains("p")) {
                    if (d.contains("-")) {
                        d = d.replace("p", "").substring((d.indexOf(" -  ")) + 3);
                    } else {
                        d = d.replace("p", "");
                    }
                    videoQuality.add(d);
                } else if (d.endsWith("4")) {
                    videoQuality.add("480");
                } else if (d.endsWith("3")) {
                    videoQuality.add("360");
                } else if (d.endsWith("2")) {
                    videoQuality.add("280");
                } else if (d.endsWith("1")) {
                    videoQuality.add("144");
                } else if (d.contains("ori")) {
                    videoQuality.add("480");
                } else if (d.contains("super")) {
                    videoQuality.add("720");
                } else if (d.contains("high")) {
                    videoQuality.add("1080");
                } else if (d.equals("1")) {
                    videoQuality.add("720");
                } else if (d.equals("0")) {
                    videoQuality.add("180");
                } else {
                    videoQuality.add("360");
                }
            }
            ArrayList<j.a.h.i_2> link = table.R("td:eq(2)");
            ArrayList<String> videoLink = new ArrayList<>();
            for (j.a.h.i_2 el : link) {
                String d = el.R("a[download]").i().c("href");
                videoLink.add(d);
            }
            for (int i = 0; i < videoLink.size(); i++) {
                // only numeric qualities are kept
                boolean isNumber;
                try {
                    Integer.parseInt(videoQuality.get(i));
                    isNumber = true;
                } catch (Exception e) {
                    isNumber = false;
                }
                if (isNumber) {
                    int videoQuality2 = Integer.parseInt(videoQuality.get(i));
                    boolean hasQuality = false;
                    for (DownloadItem.Part part : parts) {
                        if (part.index == videoQuality2) {
                            hasQuality = true;
                        }
                    }
                    if (!hasQuality) {
                        parts.add(new DownloadItem.Part(videoQuality2, 0, videoLink.get(i), 0L));
                    }
                }
            }
            if (!parts.isEmpty()) {
                String outputPath = new File(d.v.t.H().getAbsolutePath(), title + ".mp4").getPath();
                owner.video = new DownloadItem(outputPath, url, 0, parts, thumbnail);
                callback.onFinished(owner.video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
