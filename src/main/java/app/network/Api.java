/*
 * Retrofit service whose only GET request takes its full URL at call time and returns the raw
 * response body.
 */
package app.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface Api {

    @GET
    Call<ResponseBody> getVideoData(@Url String url);

}
