package app.network;

import okhttp3.ResponseBody;

import retrofit2.http.Url;

/**
 * Single fetch operation taking the URL as a plain string.
 */
public interface Api {

    @retrofit2.http.GET
    retrofit2.Call<ResponseBody> getVideoData(@Url String url);

}
