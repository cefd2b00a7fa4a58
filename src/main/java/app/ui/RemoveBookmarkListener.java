/*
 * Deletes one bookmark once its removal is confirmed. It removes the link and the title at the
 * same index of the two JSON lists, writes both lists back through t, and reloads the bookmark
 * dialog.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import d.v.t;

import java.lang.reflect.Type;
import java.util.ArrayList;

public final class RemoveBookmarkListener implements DialogInterface.OnClickListener {
    public final String link;
    public final String title;
    public final Activity activity;

    public RemoveBookmarkListener( final String link,  final String title, final Activity activity) {
        this.link = link;
        this.title = title;
        this.activity = activity;
    }

    @Override
    public void onClick(  final DialogInterface dialogInterface, final int i) {
        String linkJson = t.R("web_link", null);
        String titleJson = t.R("web_title", null);
        // With either key missing, nothing is written and the dialog just closes.
        if (linkJson != null && titleJson != null) {
            final Gson gson = new Gson();
            final Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            final ArrayList<String> arrayList = gson.fromJson(linkJson, type);
            ArrayList<String> arrayList2 = gson.fromJson(titleJson, type);
            // Links and titles are parallel lists, so both are removed at the link's position
            int index = arrayList.indexOf(this.link);
            if (index >= 0) {
                arrayList.remove(index);
                // The bounds check skips the title removal when the title list is shorter than the
                // link list.
                if (index < arrayList2.size()) {
                    arrayList2.remove(index);
                }
            }
            t.m0("web_link", new Gson().toJson(arrayList));
            t.m0("web_title", new Gson().toJson(arrayList2));
            // Refills the list through the static views of the last shown bookmark dialog.
            new BookmarkDialog.LoadBookmarksTask(activity).execute(new String[0]);
        }
        dialogInterface.dismiss();
    }
}
