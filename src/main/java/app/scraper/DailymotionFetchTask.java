/*
 * Downloads a manifest synchronously on whatever thread runs it, then passes the URL and the text
 * to DailymotionParser.parse.
 */
package app.scraper;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a Dailymotion manifest and hands it to the parser; run on its own thread.
 */
public class DailymotionFetchTask implements Runnable {
    public final DailymotionParser parser;
    public final String url;

    public DailymotionFetchTask(DailymotionParser parser, String url) {
        this.parser = parser;
        this.url = url;
    }

    @Override
    public void run() {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response even when parse throws. A non-2xx reply is
        // ignored, and any exception, including parse's, is only printed.
        try (Response response = ApiClient.getClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                parser.parse(url, response.body().string());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
