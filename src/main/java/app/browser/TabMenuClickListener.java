/*
 * Handles the long-press menu of a browser history row. showMenu fills an adapter with four
 * actions and shows them in a dialog whose listener keeps the fragment, the adapter, the row and
 * the history entry. onClick picks the action by position, so the order of the adds in showMenu
 * must match the branches: 0 opens the entry in a new tab, 1 copies, 2 shares, 3 deletes. Every
 * choice resets the row background and dismisses the dialog.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;

import app.model.DownloadInfo;
import app.model.KeyValue;
import app.util.AdUtils;

public class TabMenuClickListener implements DialogInterface.OnClickListener {

    public final BrowserFragment browser;
    public final ArrayAdapter adapter;
    public final LinearLayout layout;
    public final KeyValue historyItem;

    public TabMenuClickListener(BrowserFragment browserFragment, ArrayAdapter arrayAdapter,
                                LinearLayout linearLayout, KeyValue keyValue) {
        this.browser = browserFragment;
        this.adapter = arrayAdapter;
        this.layout = linearLayout;
        this.historyItem = keyValue;
    }

    /**
     * The menu of a long-pressed history row, its entries in the order onClick reads them.
     */
    public static void showMenu(BrowserFragment browserFragment, LinearLayout row, KeyValue keyValue) {
        Activity activity = browserFragment.getActivity();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        arrayAdapter.add(activity.getResources().getString(R.string.open_link_in_tab));
        arrayAdapter.add(activity.getResources().getString(R.string.copy_link));
        arrayAdapter.add(activity.getResources().getString(R.string.share));
        arrayAdapter.add(activity.getResources().getString(R.string.delete));
        new AlertDialog.Builder(activity).setAdapter(arrayAdapter, new TabMenuClickListener(browserFragment, arrayAdapter, row, keyValue)).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = (String) adapter.getItem(which);
        // This happens for every choice; delete then clears the background altogether.
        layout.setBackgroundColor(android.graphics.Color.WHITE);
        if (which == 0) {
            // The id 0 is only temporary; it is replaced by the row id from the insert below.
            DownloadInfo downloadInfo = new DownloadInfo(0, historyItem.key, historyItem.value, "null", false);
            SQLiteDatabase sqLiteDatabase = browser.database.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", downloadInfo.url);
            contentValues.put("image", downloadInfo.path);
            // The boolean field is stored as 1 or 0.
            contentValues.put("is_private", downloadInfo.resumable ? 1 : 0);
            contentValues.put("last_url", downloadInfo.tag);
            // insert returns the new row id as a long, or -1 on failure, and it is cast to int
            // here; openTab then gets that id.
            downloadInfo.id = (int) sqLiteDatabase.insert("tabs", null, contentValues);
            sqLiteDatabase.close();
            d.v.t.l0("selected_tab_id", downloadInfo.id);
            ((HomeActivity) browser.getActivity()).openTab(downloadInfo);
        } else if (which == 1) {
            // Copy uses the entry's value, while share below uses its key.
            AdUtils.copyToClipboard(browser.getActivity(), historyItem.value);
        } else if (which == 2) {
            AdUtils.shareText(browser.getActivity(), null, historyItem.key);
        } else if (which == 3) {
            layout.setBackground(null);
            // The list entry is removed first and the selection is cleared to -1, so that no
            // position points past the shortened list when the adapter refreshes.
            browser.historyItems.remove(historyItem);
            browser.historyAdapter.selectedPosition = -1;
            browser.historyAdapter.notifyDataSetChanged();
            SQLiteDatabase readableDatabase = browser.database.getWritableDatabase();
            // Every history row whose history_URL equals the entry's value is deleted, duplicates
            // included.
            readableDatabase.delete("history", "history_URL = ?", new String[]{String.valueOf(historyItem.value)});
            readableDatabase.close();
        }
        dialog.dismiss();
    }
}
