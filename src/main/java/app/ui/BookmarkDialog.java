/*
 * Stores bookmarks and shows them in a dialog. Links and titles are kept as two parallel JSON
 * string lists under the keys web_link and web_title, and both are read and written through t.
 * showBookmarks inflates the dialog, saves its list and empty views in static fields, and starts
 * LoadBookmarksTask, which posts LoadBookmarksRunnable to fill them. A tap opens a bookmark in
 * BrowserFragment. A long press opens a menu handled by BookmarkMenuListener.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;

import d.v.t;

import app.browser.BrowserFragment;
import app.model.BrowserState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BookmarkDialog {
    /**
     * Static so that LoadBookmarksRunnable can fill the most recently shown dialog; both fields
     * stay null until showBookmarks has run.
     */
    public static ListView bookmarkList;
    public static LinearLayout emptyView;


    /**
     * Adds the link together with the current page title from BrowserFragment.webView, which
     * therefore must not be null. Both keys must hold values for the existing lists to be
     * extended; otherwise new one-item lists are written, replacing whatever one key held.
     */
    public static void addBookmark(Activity activity, String link) {
        String linkJson = t.R("web_link", null);
        String titleJson = t.R("web_title", null);
        String message;
        if (linkJson != null && titleJson != null) {

            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<String>>() {
            }.getType();

            ArrayList<String> list1 = gson.fromJson(linkJson, collectionType);
            ArrayList<String> list2 = gson.fromJson(titleJson, collectionType);

            // A link that is already stored is not added again; the same "bookmarked" message is
            // shown anyway.
            if (list1.contains(link)) {
                message = activity.getResources().getString(R.string.bookmarked);

            } else {
                list1.add(link);
                // The title is appended at the same index as its link, which keeps the two lists
                // parallel for the loaders and the remover.
                list2.add(BrowserFragment.webView.getTitle().trim());

                t.m0("web_link", new Gson().toJson(list1));
                t.m0("web_title", new Gson().toJson(list2));

                message = activity.getResources().getString(R.string.bookmarked);
            }

        } else {
            ArrayList<String> list1 = new ArrayList<>();
            ArrayList<String> list2 = new ArrayList<>();

            list1.add(link);
            list2.add(BrowserFragment.webView.getTitle());

            t.m0("web_link", new Gson().toJson(list1));
            t.m0("web_title", new Gson().toJson(list2));

            message = activity.getResources().getString(R.string.bookmarked);
        }

        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Builds a near full-screen dialog anchored at the top right and fills its list
     * asynchronously. The click listeners are attached after show(), and they read the adapter
     * only when an item is actually clicked.
     */
    public static void showBookmarks(Activity activity) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.popup_bookmarked_site, null);

        bookmarkList = (ListView) dialogView.findViewById(R.id.listView);
        emptyView = (LinearLayout) dialogView.findViewById(R.id.emptyList);
        dialogBuilder.setView(dialogView);

        // Filling starts before the dialog is created, because the runnable works only on the
        // static views saved just above.
        new BookmarkDialog.LoadBookmarksTask(activity).execute(new String[0]);

        final AlertDialog alertDialog = dialogBuilder.create();
        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
        // A transparent background inset by 20 pixels on each side, so the dialog does not quite
        // touch the screen edges.
        InsetDrawable inset = new InsetDrawable(back, 20);
        alertDialog.getWindow().setBackgroundDrawable(inset);

        alertDialog.setCanceledOnTouchOutside(false);

        // Get window width and height
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);

        float width = metrics.widthPixels;
        float height = metrics.heightPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(alertDialog.getWindow().getAttributes());

        // The dialog takes the full display size in pixels, for example 1080 by 2340 on such a
        // screen, before the inset is applied.
        int dialogWidth = (int) (width);
        int dialogHeight = (int) (height);

        params.width = dialogWidth;
        params.height = dialogHeight;
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.show();

        // A tap dismisses this dialog and opens the link.
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                alertDialog.dismiss();

                // Each adapter item is a map with "title" and "link" keys, built by
                // LoadBookmarksRunnable.
                Object o = bookmarkList.getAdapter().getItem(position);
                if (o instanceof Map<?, ?>) {
                    Map<?, ?> map = (Map<?, ?>) o;

                    // If the browser is already the visible fragment, the link loads in place;
                    // otherwise it is saved in BrowserState.searchLink and the browser fragment is
                    // shown with the "search" argument.
                    Fragment fragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (fragment instanceof BrowserFragment) {
                        if (BrowserFragment.webView != null) {
                            BrowserFragment.webView.loadUrl((String) map.get("link"));
                        }
                    } else {
                        BrowserState.getInstance().searchLink = (String) map.get("link");
                        HomeActivity.showFragment(activity, BrowserFragment.class.getName(), "search");
                    }
                }

            }
        });

        bookmarkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v, int position, long id) {

                Object o = bookmarkList.getAdapter().getItem(position);
                if (o instanceof Map<?, ?>) {
                    Map<?, ?> map = (Map<?, ?>) o;

                    Fragment fragment = ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.bookmarks));
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
                    arrayAdapter.add(activity.getResources().getString(R.string.open_link_in_tab));
                    arrayAdapter.add(activity.getResources().getString(R.string.share));
                    arrayAdapter.add(activity.getResources().getString(R.string.copy_link));
                    arrayAdapter.add(activity.getResources().getString(R.string.remove_bookmark));
                    // Menu positions 0 to 3 follow the order of the add calls above, and
                    // BookmarkMenuListener branches on exactly these positions.
                    builder.setAdapter(arrayAdapter, new BookmarkMenuListener(arrayAdapter,alertDialog,fragment,map,activity));
                    builder.show();
                }
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
    }

    /**
     * Its background step does no work off the main thread: it only posts LoadBookmarksRunnable to
     * the UI thread, which fills items and the list.
     */
    public static class LoadBookmarksTask extends AsyncTask {

        public Activity activity;
        public ArrayList<HashMap<String, String>> items;

        public LoadBookmarksTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Object doInBackground(Object[] objects) {
            activity.runOnUiThread(new LoadBookmarksRunnable(this));
            return null;
        }
    }


}
