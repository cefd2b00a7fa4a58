/*
 * Thin OkHttpConnection subclass that adds no behavior of its own, plus a factory for
 * DownloadConnection. The factory holds one OkHttpClient and wraps each request builder it
 * receives in a new connection, so all connections share that client.
 */
package app.ui;

import app.download.connection.DownloadConnection;
import app.download.connection.OkHttpConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FilteredWebClient extends OkHttpConnection {

    /**
     * Create new FilteredWebClient instance
     */
    public FilteredWebClient(OkHttpClient client, Request.Builder requestBuild) {
        super(client, requestBuild);
    }

    /**
     * Creates FilteredWebClient instances
     */
    public static class Factory implements DownloadConnection.Factory {
        public OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public DownloadConnection create(Request.Builder requestBuilder) {
            return new FilteredWebClient(client, requestBuilder);
        }
    }


}
