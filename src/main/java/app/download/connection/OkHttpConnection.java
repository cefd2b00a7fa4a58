/*
 * Implements the connection on OkHttp. connect builds a request from a copy of the task's shared
 * builder, adds a Range header when needed and runs the call synchronously on the calling thread.
 * Every getter reads the response kept from the last connect, so it needs a successful connect
 * first.
 */
package app.download.connection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;

public class OkHttpConnection implements DownloadConnection {
    public final OkHttpClient client;
    /**
     * Shared by the connections of one task, so it is only read under its own lock.
     */
    public final Request.Builder requestBuilder;
    public Response response;

    public OkHttpConnection(OkHttpClient client, Request.Builder requestBuilder) {
        this.client = client;
        this.requestBuilder = requestBuilder;
    }

    @Override
    public void connect(String url, long from, long to) throws IOException {
        Request.Builder builder;
        synchronized (requestBuilder) {
            // Setting the url changes the shared builder, so setting and copying happen under its
            // lock; the copy made by build().newBuilder() can then take its own Range header
            // without the other ranges seeing it.
            builder = requestBuilder.url(url).build().newBuilder();
        }
        if (from > 0 || to != -1) {
            // For example, from 500 and to 999 gives bytes=500-999, and from 500 with to -1 gives
            // bytes=500-, which asks for everything to the end.
            builder.header("Range", "bytes=" + from + "-" + (to == -1 ? "" : String.valueOf(to)));
        }
        // execute blocks until the headers arrive and throws IOException on a network failure; an
        // HTTP error status does not throw here.
        response = client.newCall(builder.get().build()).execute();
    }

    @Override
    public int getResponseCode() {
        return response.code();
    }

    @Override
    public long getContentLength() {
        return response.body().contentLength();
    }

    @Override
    public String getHeader(String name) {
        return response.header(name);
    }

    @Override
    public InputStream getInputStream() {
        return response.body().byteStream();
    }

    @Override
    public void close() {
        response.close();
    }
}
