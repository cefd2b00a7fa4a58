/*
 * Both accessors delegate on every call, so each api() call yields a freshly built Api.
 */
package app.scraper;

import app.network.Api;

import java.io.File;

/**
 * What every scraper shares: the media API and the folder its downloads are saved in.
 */
public class ScraperBase {

    public Api api() {
        return ApiClient.getApi();
    }

    public File downloadDir() {
        return d.v.t.H();
    }
}
