/*
 * Parses the JSON reply of the video API into a DownloadItem with one part per distinct height.
 * The body is unwrapped, the numbered Video_N_Url and Video_N_WH keys are read in order, and the
 * title and image keys give the file name and thumbnail. The item is stored in the holder's video
 * field before the listener gets it. An empty body, no usable part, a parse error or a failed call
 * all report null.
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

public class VideoListCallback implements Callback<ResponseBody> {
    public final VideoHolder holder;
    public final String pageUrl;
    public final ItemListener callback;

    public VideoListCallback(VideoHolder holder, String pageUrl, ItemListener callback) {
        this.holder = holder;
        this.pageUrl = pageUrl;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
            // For an unsuccessful HTTP status, Retrofit's body() is null, so this throws and the
            // catch reports null.
            String data = response.body().string();
            if (data != null && !data.isEmpty()) {
                // One outer character is dropped at each end, e.g. "[{...}]" becomes "{...}",
                // leaving a single JSON object.
                data = data.substring(1, data.length() - 1);
                JSONObject reader = new JSONObject(data);
                ArrayList<DownloadItem.Part> partsList = new ArrayList<>();
                // Keys are read from Video_1 up to Video_99. The loop stops at the first missing
                // URL key or at a URL that is JSON null, whose toString() is "null".
                for (int partsCount = 1; partsCount < 100; partsCount++) {
                    if (reader.has("Video_" + partsCount + "_Url")) {
                        String videoUrl = reader.get("Video_" + partsCount + "_Url").toString();
                        if (videoUrl.equals("null")) {
                            break;
                        }
                        // Anything after ".mp4" is cut off, e.g. "a.mp4?t=1" becomes "a.mp4".
                        videoUrl = videoUrl.contains(".mp4") ? videoUrl.substring(0, videoUrl.indexOf(".mp4") + 4) : videoUrl;
                        String videoWh = reader.get("Video_" + partsCount + "_WH").toString();
                        if (videoWh.contains("x")) {
                            // "1280x720" splits into width 1280 and height 720, and the height
                            // becomes the part's index; entries whose WH has no "x" are skipped.
                            String[] wh = videoWh.split("x");
                            int videoQuality = Integer.parseInt(wh[1]);
                            int videoWidth = Integer.parseInt(wh[0]);
                            boolean hasQuality = false;
                            // A repeated height keeps only its first URL.
                            for (DownloadItem.Part part : partsList) {
                                if (part.index == videoQuality) {
                                    hasQuality = true;
                                }
                            }
                            if (!hasQuality) {
                                partsList.add(new DownloadItem.Part(videoQuality, videoWidth, videoUrl, 0L));
                            }
                        }
                    } else {
                        break;
                    }
                }
                // A missing title or image key throws here, so even parts already found end in a
                // null report.
                String videoTitle = reader.get("Video_Title").toString().replace(("/"), (" "));
                String videoThumb = reader.get("Video_Image").toString();

                if (!partsList.isEmpty()) {
                    String outputPath = new File(holder.downloadDir(), videoTitle + ".mp4").getPath();
                    holder.video = new DownloadItem(outputPath, pageUrl, 0, partsList, videoThumb);
                    callback.onFinished(holder.video);
                } else {
                    callback.onFinished(null);
                }
            } else {
                callback.onFinished(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinished(null);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        callback.onFinished(null);
    }

}
