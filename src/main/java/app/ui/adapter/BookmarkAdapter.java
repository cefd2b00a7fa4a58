/*
 * Feeds a list view of bookmark rows, each element a string map read for its "title" and "link"
 * entries. getView reuses a recycled row when one is passed in and otherwise inflates
 * bookmark_list_row. It then sets the title and starts an asynchronous HTTP GET for the row's
 * icon. An IconLoadHandler holding this adapter and the row's ImageView fills in the image when
 * the response arrives.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvonex.videodownloader.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookmarkAdapter extends BaseAdapter {

    public Context context;
    /**
     * The constructor replaces this initial list with the caller's list, so the adapter reads the
     * very list the caller keeps changing.
     */
    public ArrayList<HashMap<String, String>> items = new ArrayList<>();

    public BookmarkAdapter(Context context, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so a row's id changes whenever an item before it is added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.bookmark_list_row, parent, false);
        }
        Object obj = items.get(position);
        // An element that is not a Map leaves the row as it was inflated or last bound.
        if (obj instanceof Map) {
            Map<String, String> map = (Map<String, String>) obj;
            String link = map.get("link");
            String title = map.get("title");
            TextView titleView = convertView.findViewById(R.id.title);
            ImageView imageView = convertView.findViewById(R.id.image);
            titleView.setText(title);

            AsyncHttpClient client = new AsyncHttpClient();
            // The bookmark's link is sent as the "url" query parameter. Nothing is set on the
            // ImageView here, so it keeps what it last showed until the handler loads an icon.
            client.get("https://besticon-demo.herokuapp.com/allicons.json", new RequestParams("url", link), new IconLoadHandler(this, imageView));
        }
        return convertView;
    }
}
