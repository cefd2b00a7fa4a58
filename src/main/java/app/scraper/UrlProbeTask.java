/*
 * Decides whether a captured URL is a downloadable file by reading only its response headers. It
 * then builds a one-part DownloadItem whose extension follows the Content-Type and, for some
 * types, the URL text. The owner supplies the download directory and the file name, derived from
 * the Content-Disposition header and the hint. referer becomes the item's page URL and, for video
 * types, is fetched again to find an og:image thumbnail. Unmatched types and the listed stream
 * hosts produce no callback, and errors are only printed, so the listener hears nothing on failure
 * either.
 */
package app.scraper;

import android.util.Log;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;

import app.model.DownloadItem;
import app.network.ItemListener;

public class UrlProbeTask implements Runnable {
    public final DownloadNamer owner;
    public final String url;
    public final String fileNameHint;
    public final ItemListener callback;
    /**
     * The page the media was found on; it is stored in each item and, for video types, fetched for
     * a thumbnail.
     */
    public final String referer;

    public UrlProbeTask(
            DownloadNamer owner,
            String url,
            String fileNameHint,
            ItemListener callback,
            String referer
    ) {
        this.owner = owner;
        this.url = url;
        this.fileNameHint = fileNameHint;
        this.callback = callback;
        this.referer = referer;
    }

    @Override
    public void run() {
        try {
            String decodedUrl;
            try {
                decodedUrl = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
                decodedUrl = "";
            }
            URL u = new URL(decodedUrl);
            URLConnection path;
            // openConnection alone sends nothing; the first header getter below triggers the
            // request.
            path = u.openConnection();
            String contentType = path.getContentType();
            String contentDisposition = path.getHeaderField("Content-Disposition");
            String fileName = owner.getFileName(contentDisposition, fileNameHint);
            // getContentLengthLong gives -1 when the server sends no length, and that value is
            // stored in the part as is.
            long fileSize = path.getContentLengthLong();
            // Only the headers are needed: the connection is let go before the body is read.
            if (path instanceof HttpURLConnection) {
                ((HttpURLConnection) path).disconnect();
            }
            // A missing header becomes empty so that the contains checks below never see null.
            if (contentType == null) {
                contentType = "";
            }
            Log.d("Scrapping", contentType + "     " + url);
            // Package and generic binary types are told apart by the URL text, since the header
            // alone does not say which kind of file it is.
            if (contentType.contains("application/vnd.android.package-archive")
                    || contentType.contains("application/xapk-package-archive")
                    || contentType.contains("binary/octet-stream")
                    || contentType.contains("application/octet-stream")) {
                // "xapk" itself contains "apk", so the apk case must exclude it to let xapk URLs
                // reach the next branch.
                if (decodedUrl.contains("apk") && !decodedUrl.contains("xapk")) {
                    String outputPath = new File(owner.getDownloadDir(), fileName + ".apk").getPath();
                    ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                    DownloadItem.Part part = new DownloadItem.Part(0, 0, decodedUrl, fileSize);
                    partsList.add(part);
                    callback.onFinished(new DownloadItem(outputPath, referer, 0, partsList, null));
                } else if (decodedUrl.contains("xapk")) {
                    String outputPath = new File(owner.getDownloadDir(), fileName + ".xapk").getPath();
                    ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                    DownloadItem.Part part = new DownloadItem.Part(0, 0, decodedUrl, fileSize);
                    partsList.add(part);
                    callback.onFinished(new DownloadItem(outputPath, referer, 0, partsList, null));
                } else if (decodedUrl.contains("bestwap2.in")) {
                    String outputPath = new File(owner.getDownloadDir(), fileName + ".mp3").getPath();
                    ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                    DownloadItem.Part part = new DownloadItem.Part(0, 0, decodedUrl, fileSize);
                    partsList.add(part);
                    callback.onFinished(new DownloadItem(outputPath, referer, 0, partsList, null));
                }
            } else if (contentType.contains("video/mp2t")
                    || decodedUrl.contains(".ts")
                    || decodedUrl.contains("tamasha.com")
                    || decodedUrl.contains("static-adivery.farakav.com")
                    || decodedUrl.contains("hw-cdn2.adtng.com")
                    || (decodedUrl.contains("ok.ru") && decodedUrl.contains("stub.mp4"))) {
                // these are not offered for download
            } else if (contentType.contains("audio/")) {
                // Audio URLs naming an m3u8 playlist are left out; only direct audio files become
                // mp3 items.
                if (!decodedUrl.contains("m3u8")) {
                    String outputPath = new File(owner.getDownloadDir(), fileName + ".mp3").getPath();
                    ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                    DownloadItem.Part part = new DownloadItem.Part(0, 0, decodedUrl, fileSize);
                    partsList.add(part);
                    callback.onFinished(new DownloadItem(outputPath, referer, 0, partsList, null));
                }
            } else if (contentType.contains("video/") && !contentType.contains("video/x-matroska")) {
                // The referer page is fetched for an og:image; if that fetch fails, the exception
                // leaves run() with no callback.
                Connection con = Jsoup.connect(referer);
                con.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36");
                Document doc = con.get();
                String thumbnail;
                try {
                    thumbnail = doc.select("meta[property=og:image]").first().attr("content");
                } catch (Exception e) {
                    // Without an og:image tag, first() is null and the media URL itself is used as
                    // the thumbnail.
                    thumbnail = decodedUrl;
                }
                String outputPath = new File(owner.getDownloadDir(), fileName + ".mp4").getPath();
                ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                DownloadItem.Part part = new DownloadItem.Part(0, 0, decodedUrl, fileSize);
                partsList.add(part);
                callback.onFinished(new DownloadItem(outputPath, referer, 0, partsList, thumbnail));
            } else if (contentType.contains("video/x-matroska")) {
                Connection con = Jsoup.connect(referer);
                con.userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/65.0.3325.181 Safari/537.36");
                Document doc = con.get();
                String thumbnail;
                try {
                    thumbnail = doc.select("meta[property=og:image]").first().attr("content");
                } catch (Exception e) {
                    thumbnail = decodedUrl;
                }
                String outputPath = new File(owner.getDownloadDir(), fileName + ".mkv").getPath();
                ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                DownloadItem.Part part = new DownloadItem.Part(0, 0, decodedUrl, fileSize);
                partsList.add(part);
                callback.onFinished(new DownloadItem(outputPath, referer, 0, partsList, thumbnail));
            } else if (contentType.contains("application/doc")
                    || contentType.contains("application/ms-doc")
                    || contentType.contains("application/msword")
                    || contentType.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                // The openxmlformats type gets .docx and the older Word types get .doc.
                String outputPath = new File(owner.getDownloadDir(), fileName + (contentType.contains("openxmlformats") ? ".docx" : ".doc")).getPath();
                ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                DownloadItem.Part part = new DownloadItem.Part(0, 0, decodedUrl, fileSize);
                partsList.add(part);
                callback.onFinished(new DownloadItem(outputPath, referer, 0, partsList, null));
            } else if (contentType.contains("application/pdf")) {
                String outputPath = new File(owner.getDownloadDir(), fileName + ".pdf").getPath();
                ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                DownloadItem.Part part = new DownloadItem.Part(0, 0, decodedUrl, fileSize);
                partsList.add(part);
                callback.onFinished(new DownloadItem(outputPath, referer, 0, partsList, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
