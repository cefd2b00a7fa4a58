/*
 * Receives the icon-lookup response that BookmarkAdapter.getView requests. On success it decodes
 * the body as UTF-8 JSON and takes the "url" of the first element of the "icons" array. Glide then
 * loads that URL into the row's ImageView using the adapter's context. A missing or empty array,
 * malformed JSON or a failed request leaves the view unchanged.
 */
package app.ui.adapter;

import android.widget.ImageView;

import com.valvonex.videodownloader.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconLoadHandler extends AsyncHttpResponseHandler {
    public final BookmarkAdapter adapter;
    public final ImageView imageView;

    public IconLoadHandler(BookmarkAdapter adapter, ImageView imageView) {
        this.adapter = adapter;
        this.imageView = imageView;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // UTF-8 is always supported, so the UnsupportedEncodingException branch is there only
            // because the constructor declares it.
            String result = new String(responseBody, "UTF-8");
            JSONObject object = new JSONObject(result);
            if (object.has("icons")) {
                JSONArray array = object.getJSONArray("icons");
                if (array.length() != 0) {
                    // Only the first icon is used; for example,
                    // {"icons":[{"url":"a"},{"url":"b"}]} loads "a". A first entry with no "url"
                    // makes getString throw JSONException, which is caught below.
                    JSONObject object1 = array.getJSONObject(0);
                    String url = object1.getString("url");
                    Glide.with(adapter.context).asBitmap().load(url).placeholder(R.drawable.icon_place_holder)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRetry(int retryNo) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }
}
