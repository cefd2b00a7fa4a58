/*
 * Only concatenates strings: prefix "a/" and url "b" request "a/b". The returned Call has not run
 * yet.
 */
package app.util;

import app.network.Api;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class Outline {

    /**
     * The API call for one page: the page URL is appended as is to the relative path prefix.
     */
    public static Call<ResponseBody> request(String prefix, String url, Api api) {
        return api.getVideoData(prefix + url);
    }
}
