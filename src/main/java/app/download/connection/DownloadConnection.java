/*
 * Abstracts one HTTP GET for the download task. connect comes first; the status, length, headers
 * and body stream are then read from its answer, and close releases it. Every connection a task
 * makes comes from the Factory, built on the task's shared request builder.
 */
package app.download.connection;

import okhttp3.Request;

import java.io.IOException;
import java.io.InputStream;

/**
 * One GET of a task's url, with the headers of the task's request builder.
 */
public interface DownloadConnection {

    /**
     * Sends the request; from and to (-1 for the end) ask for a range of bytes when from is above
     * 0 or to is not -1.
     */
    void connect(String url, long from, long to) throws IOException;

    /**
     * Read after connect; DownloadTask fails on 400 and above and, for a request that starts past
     * byte 0, expects 206.
     */
    int getResponseCode();

    /**
     * The body's length, -1 when the answer does not give it.
     */
    long getContentLength();

    String getHeader(String name);

    InputStream getInputStream();

    void close();

    /**
     * Makes a connection for a request builder; called once for each range a task reads.
     */
    interface Factory {
        DownloadConnection create(Request.Builder requestBuilder);
    }
}
