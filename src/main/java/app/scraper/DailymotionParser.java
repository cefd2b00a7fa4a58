/*
 * Collects one quality per height from an HLS master manifest into videos. Repeated calls add to
 * the same list, so earlier results stay.
 */
package app.scraper;

import app.model.DownloadItem;

import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the variants of an HLS master manifest into qualities: height and width from RESOLUTION,
 * the link from PROGRESSIVE-URI where the variant has one (a whole file), else the variant's URI.
 */
public class DailymotionParser {
    public ArrayList<DownloadItem.Part> videos = new ArrayList<>();

    public void parse(String manifestUrl, String manifest) {
        Pattern resolution = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
        Pattern progressive = Pattern.compile("PROGRESSIVE-URI=\"([^\"]+)\"");
        // Splitting on LF or CRLF keeps carriage returns out of the URI lines.
        String[] lines = manifest.split("\\r?\\n");
        // The loop stops one line short, so lines[i + 1] always exists; a tag on the final line is
        // skipped.
        for (int i = 0; i < lines.length - 1; i++) {
            if (!lines[i].startsWith("#EXT-X-STREAM-INF:")) {
                continue;
            }
            Matcher size = resolution.matcher(lines[i]);
            if (!size.find()) {
                continue;
            }
            int width = Integer.parseInt(size.group(1));
            int height = Integer.parseInt(size.group(2));
            Matcher file = progressive.matcher(lines[i]);
            // A tag with RESOLUTION=1280x720 followed by the line "hls/720.m3u8" gives width 1280,
            // height 720 and that link.
            String link = file.find() ? file.group(1) : lines[i + 1].trim();
            HttpUrl resolved = HttpUrl.get(manifestUrl).resolve(link);
            boolean hasQuality = false;
            // Only the first variant of each height is kept, so a later 720 line at another
            // bitrate is dropped.
            for (DownloadItem.Part part : videos) {
                if (part.index == height) {
                    hasQuality = true;
                }
            }
            if (!hasQuality && resolved != null) {
                videos.add(new DownloadItem.Part(height, width, resolved.toString(), 0L));
            }
        }
    }
}
