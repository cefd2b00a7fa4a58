/*
 * Runs on the UI thread for LoadBookmarksTask and turns the parallel link and title JSON lists
 * into "title"/"link" maps for BookmarkAdapter. It uses the static views that
 * BookmarkDialog.showBookmarks saved, so that method must have run first.
 */
package app.ui;

import android.view.View;

import app.ui.adapter.BookmarkAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import d.v.t;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadBookmarksRunnable implements Runnable {

    public final BookmarkDialog.LoadBookmarksTask task;

    public LoadBookmarksRunnable(BookmarkDialog.LoadBookmarksTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        String linkJson = t.R("web_link", null);
        String titleJson = t.R("web_title", null);

        // A fresh list on every run, so reloading after a removal does not keep stale entries.
        task.items = new ArrayList<>();

        // If either key has no value, no adapter is set, and the list shows only the empty view.
        if (linkJson != null && titleJson != null) {

            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<String>>() {
            }.getType();

            ArrayList<String> linkList = gson.fromJson(linkJson, collectionType);
            ArrayList<String> titleList = gson.fromJson(titleJson, collectionType);

            // The title list must be at least as long as the link list, because titles are read by
            // the link index.
            for (int i = 0; i < linkList.size(); i++) {
                HashMap<String, String> map = new HashMap<>();

                if (titleList.get(i).length() == 0) {
                    // Untitled bookmarks get a 1-based name, for example the third one becomes
                    // "Bookmark 3".
                    map.put("title", "Bookmark " + (i + 1));
                } else {
                    map.put("title", titleList.get(i));
                }
                map.put("link", linkList.get(i));
                task.items.add(map);
            }

            BookmarkAdapter adapter = new BookmarkAdapter(task.activity, task.items);

            BookmarkDialog.bookmarkList.setAdapter(adapter);
        }
        BookmarkDialog.emptyView.setVisibility(View.VISIBLE);
        // setEmptyView makes the ListView show this view only while its adapter is missing or
        // empty and hide it otherwise, which overrides the VISIBLE set just above.
        BookmarkDialog.bookmarkList.setEmptyView(BookmarkDialog.emptyView);


    }
}
