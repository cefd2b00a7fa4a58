/*
 * Carries one download's settings from the caller to the download service. A Builder is filled
 * field by field, starting from one thread, no retries and an empty request builder. submit copies
 * those fields into a DownloadRequest and hands it to the DownloadService held in ServiceRegistry,
 * so that registry must be filled before the first submit.
 */
package app.download;

import app.download.core.DownloadListener;
import app.download.core.service.DownloadService;

import okhttp3.Request;

/**
 * What a download is asked for with; made and handed to the DownloadService by its Builder.
 */
public class DownloadRequest {
    public final String url;
    public final String path;
    public final String tag;
    /**
     * How many ranges the file is read in at once, when the server answers ranges.
     */
    public final int threadCount;
    public final int retryCount;
    /**
     * Milliseconds between tries.
     */
    public final long retryDelay;
    public final Request.Builder requestBuilder;
    public final DownloadListener listener;
    public final boolean forceReDownload;

    public DownloadRequest(Builder builder) {
        url = builder.url;
        path = builder.path;
        tag = builder.tag;
        threadCount = builder.threadCount;
        retryCount = builder.retryCount;
        retryDelay = builder.retryDelay;
        // The builder object itself is passed on, not copied, so its headers are shared by every
        // connection the task makes.
        requestBuilder = builder.requestBuilder;
        listener = builder.listener;
        forceReDownload = builder.forceReDownload;
    }

    public static class Builder {
        public String url;
        public String path;
        public String tag;
        /**
         * With one, the file is read through a single connection; DownloadTask also uses one range
         * when the server gives no length or no byte ranges.
         */
        public int threadCount = 1;
        public int retryCount;
        public long retryDelay;
        public Request.Builder requestBuilder = new Request.Builder();
        public DownloadListener listener;
        public boolean forceReDownload;

        public Builder(String url, String path) {
            this.url = url;
            this.path = path;
        }

        public void submit() {
            // ServiceRegistry.get returns null when no DownloadService was put in, and this call
            // then throws NullPointerException.
            ServiceRegistry.get(DownloadService.class).submit(new DownloadRequest(this));
        }
    }
}
