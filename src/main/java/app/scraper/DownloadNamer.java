/*
 * Names and places downloads: getFileName prefers a Content-Disposition file name over the page
 * title. The two public fields are plain switches that other code reads and sets.
 */
package app.scraper;

import android.net.Uri;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names and places the files the browser offers, and holds the browser's per-resource scan switch.
 */
public class DownloadNamer {
    // The resource scan is on until a site scraper delivers a result.
    public boolean checkResources = true;
    // Appended to a Dailymotion video ID for the fields DailymotionCallback reads.
    public String dailymotionQuery = "?fields=title,thumbnail_url";

    public File getDownloadDir() {
        return d.v.t.H();
    }

    /**
     * The file name without extension: the one Content-Disposition gives, else the title.
     */
    public String getFileName(String contentDisposition, String title) {
        String name = title;
        if (contentDisposition != null) {
            // Matches filename= or filename*= case-insensitively, with an optional charset'lang'
            // prefix. The first match wins, so "filename=\"a.mp4\"; filename*=UTF-8''b.mp4" uses
            // a.mp4.
            Matcher m = Pattern.compile("filename\\*?=(?:[\\w-]+'[\\w-]*')?\"?([^\";]+)\"?",
                    Pattern.CASE_INSENSITIVE).matcher(contentDisposition);
            if (m.find()) {
                name = d.v.t.L(new File(Uri.decode(m.group(1).trim())));
            }
        }
        // String.valueOf turns a null title into "null", and slashes become spaces.
        return String.valueOf(name).replace("/", " ");
    }
}
