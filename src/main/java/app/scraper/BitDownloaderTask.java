/*
 * Fetches a converter service's result page for the given video URL with Jsoup, then reads the
 * thumbnail, the title and a table of download rows from its .downloadSection, turning each row
 * into a DownloadItem.Part keyed by a numeric height. run() does all the network and parsing work
 * on the calling thread. It stores the resulting item in the owner's video field before reporting
 * it through the listener. Any exception reports null. A page that yields no numeric-quality row
 * reports nothing at all.
 */
package app.scraper;

import app.model.DownloadItem;
import app.network.ItemListener;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.File;
import java.util.ArrayList;

public class BitDownloaderTask implements Runnable {
    public final VideoHolder owner;
    public final String url;
    public final ItemListener callback;

    public BitDownloaderTask(VideoHolder owner, String url, ItemListener callback) {
        this.owner = owner;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Connection conn = Jsoup.connect("https://bitdownloader.com/download");
            conn.userAgent("Mozilla/5.0");
            conn.timeout(20000);
            conn.method(Connection.Method.GET);
            // The page URL travels as the "video" query parameter of the GET request.
            conn.data("video", url);
            conn.ignoreContentType(true);
            Connection.Response res = conn.execute();
            Document doc = res.parse();
            Elements row = doc.select(".downloadSection");
            ArrayList<DownloadItem.Part> parts = new ArrayList<>();
            String thumbnail = null;
            // The thumbnail and title are taken only when exactly one matching element exists;
            // otherwise they stay null.
            if (row.select("img").size() == 1) {
                thumbnail = row.select("img").first().attr("src");
            }
            String title = null;
            if (row.select(".title").size() == 1) {
                // Slashes become spaces because the title becomes a file name, where "/" would be
                // read as a directory separator.
                title = row.select(".title").first().text().replace("/", " ");
            }
            // If no .downloadsTable exists, first() gives null and the next select throws, which
            // ends in the catch and reports null.
            Element table = row.select(".downloadsTable").first();
            // Column 0 of each row holds the quality label and column 2 the link; the two lists
            // are later matched by row position.
            ArrayList<Element> quality = table.select("td:eq(0)");
            ArrayList<String> videoQuality = new ArrayList<>();
            for (Element el : quality) {
                String d = el.text();
                // Labels are reduced to a height string: "1280x720" keeps the text after the first
                // x, giving "720", and a remainder of "0" becomes "360"; a plain "720p" just loses
                // its "p".
                if (d.contains("x")) {
                    d = d.substring(d.indexOf("x") + 1);
                    if (d.equals("0")) {
                        videoQuality.add("360");
                    } else {
                        videoQuality.add(d);
                    }
                } else if (d.contains("p")) {
                    if (d.contains("-")) {
                        // For labels with a dash, the kept text starts three characters past the
                        // start of the " -  " separator, an index measured in the label before its
                        // "p" characters are removed.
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
                } else if (d.endsWith("1") && !d.equals("1")) {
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
            ArrayList<Element> link = table.select("td:eq(2)");
            ArrayList<String> videoLink = new ArrayList<>();
            for (Element el : link) {
                // A row without an a[download] anchor makes first() null and throws, so one such
                // row fails the whole page.
                String d = el.select("a[download]").first().attr("href");
                videoLink.add(d);
            }
            for (int i = 0; i < videoLink.size(); i++) {
                // only numeric qualities are kept
                boolean isNumber;
                // The catch also covers an index past the end of the quality list, so a link
                // without a matching label is skipped.
                try {
                    Integer.parseInt(videoQuality.get(i));
                    isNumber = true;
                } catch (Exception e) {
                    isNumber = false;
                }
                if (isNumber) {
                    int videoQuality2 = Integer.parseInt(videoQuality.get(i));
                    // Only the first link for each height is kept; for example, two rows of 720
                    // add one part, using the earlier row's link.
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
            // With no part left, the listener is not called.
            if (!parts.isEmpty()) {
                // The file name is the title plus ".mp4"; when no single title was found, title is
                // null and the concatenation yields "null.mp4".
                String outputPath = new File(d.v.t.H().getAbsolutePath(), title + ".mp4").getPath();
                owner.video = new DownloadItem(outputPath, url, 0, parts, thumbnail);
                callback.onFinished(owner.video);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinished(null);
        }
    }
}
