/*
 * Builds a new Retrofit proxy on every getApi call over the client d.v.t.a_4, so a new base URL
 * takes effect on the next call.
 */
package app.scraper;

import app.network.Api;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The app's media API. Its base URL is read from the "api_base_url" preference on every call, so
 * it can be pointed at another server without a new build.
 */
public class ApiClient {
    /**
     * Ends in a slash, which Retrofit's baseUrl requires.
     */
    public static final String BASE_URL = "https://config.example/downhd/";

    public static Api getApi() {
        return new Retrofit.Builder()
                .baseUrl(d.v.t.R("api_base_url", BASE_URL))
                .client(getClient())
                .build()
                .create(Api.class);
    }

    /**
     * The client DownloadProvider builds at start.
     */
    public static OkHttpClient getClient() {
        return d.v.t.a_4;
    }
}
