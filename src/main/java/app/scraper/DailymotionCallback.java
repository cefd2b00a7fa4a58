/*
 * Finishes a Dailymotion lookup: when the metadata response arrives, it joins the title and
 * thumbnail with the quality list handed in. It then reports one DownloadItem to the listener.
 */
package app.scraper;

import app.model.DownloadItem;
import app.network.ItemListener;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Takes the title and thumbnail from Dailymotion's video API and offers the manifest's qualities.
 */
public class DailymotionCallback implements Callback<ResponseBody> {
    public final DownloadNamer namer;
    public final ArrayList<DownloadItem.Part> videos;
    public final ItemListener callback;
    public final String pageUrl;

    public DailymotionCallback(DownloadNamer namer, ArrayList<DownloadItem.Part> videos, ItemListener callback, String pageUrl) {
        this.namer = namer;
        this.videos = videos;
        this.callback = callback;
        this.pageUrl = pageUrl;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // Reading the body closes it. Bad JSON, a missing title or a null body on an error
            // reply all land in the catch, and the listener is never told.
            JSONObject reader = new JSONObject(response.body().string());
            // Slashes become spaces so the title stays one file name, for example "A/B" gives "A
            // B.mp4".
            String videoTitle = reader.getString("title").replace("/", " ");
            String videoThumb = reader.optString("thumbnail_url", null);
            // With no qualities, nothing is delivered even when the metadata is fine.
            if (!videos.isEmpty()) {
                String outputPath = new File(namer.getDownloadDir(), videoTitle + ".mp4").getPath();
                callback.onFinished(new DownloadItem(outputPath, pageUrl, 0, videos, videoThumb));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A network failure ends here with no report to the listener.
     */
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
