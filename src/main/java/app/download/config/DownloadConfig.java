/*
 * Holds the settings the download code reads: the dispatcher's pool size, the length of each read
 * buffer and the connection factory.
 */
package app.download.config;

import app.download.connection.DownloadConnection;

public class DownloadConfig {

    /**
     * How many tasks download at the same time.
     */
    public int threadCount;
    /**
     * Bytes read from a connection at a time.
     */
    public int bufferSize;
    /**
     * Makes the connection each task downloads through.
     */
    public DownloadConnection.Factory processor;

    /**
     * threadCount and bufferSize start at 0 and need positive values before a task runs, because
     * the pool and every read buffer are sized from them.
     */
    public DownloadConfig(DownloadConnection.Factory processor) {
        this.processor = processor;
    }
}
