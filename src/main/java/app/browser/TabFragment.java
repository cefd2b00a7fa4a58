/*
 * Shows the non-private tabs from the "tabs" table of TabDatabase and opens a tab when it is
 * chosen. loadTabs empties and refills the tabs list handed to TabAdapter and runs on each
 * onResume. The adapter reports a closed tab through onProgress and a chosen one through
 * onStatusChange. Both handlers pass a selected tab id to t.l0, with -1 after the last tab is
 * closed.
 */
package app.browser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.TabDatabase;
import app.model.DownloadInfo;
import app.network.ProgressListener;
import app.ui.adapter.TabAdapter;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;

import d.v.t;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment {
    public RecyclerView tabList;
    public TabAdapter adapter;
    /**
     * Never reassigned; loadTabs and the listener edit it in place before notifying the adapter.
     */
    public List<DownloadInfo> tabs = new ArrayList<>();
    public TabDatabase database;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTabs();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tabList = view.findViewById(R.id.recycler_tab);
        database = new TabDatabase(requireContext());

        // No load happens here; the first fill comes from onResume, which follows onViewCreated in
        // the fragment lifecycle.
        adapter = new TabAdapter(requireContext(), tabs, listener);
        tabList.setAdapter(adapter);
    }

    public final void loadTabs() {
        tabs.clear();
        // Read the non-private tabs straight from the database
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        List<DownloadInfo> loaded = new ArrayList<>();
        // Only rows with is_private = 0 are read; private ones belong to PrivateTabFragment.
        Cursor cursor = readableDatabase.query("tabs", null, "is_private = 0 ", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String lastUrl = cursor.getString(cursor.getColumnIndexOrThrow("last_url"));
                    String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                    boolean isPrivate = cursor.getInt(cursor.getColumnIndexOrThrow("is_private")) != 0;
                    loaded.add(new DownloadInfo(id, title, lastUrl, image, isPrivate));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        readableDatabase.close();
        tabs.addAll(loaded);
        // A -1 left by closing the only tab is replaced by the id of the last loaded tab.
        int tabId = t.J("selected_tab_id", 1);
        if (tabId == -1) {
            t.l0("selected_tab_id", tabs.get(tabs.size() - 1).id);
        }
        adapter.notifyDataSetChanged();
    }


    public ProgressListener listener = new ProgressListener() {
        @Override
        public void onProgress(final DownloadInfo tab, int position) {
            //Tab closed.

            if (t.J("selected_tab_id", 1) == tab.id) {
                // Closing the selected tab moves the selection: with two tabs, closing index 0
                // selects index 1, and closing index 3 selects index 2.
                int index = tabs.indexOf(tab);
                if (index != -1) {
                    if (index == 0) {
                        if (tabs.size() == 1) {
                            t.l0("selected_tab_id", -1);
                            // After resetTabs the table is read again, so the -1 just passed to
                            // t.l0 meets the check in loadTabs.
                            database.resetTabs();
                            loadTabs();
                        } else {
                            t.l0("selected_tab_id", tabs.get(index + 1).id);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        t.l0("selected_tab_id", tabs.get(index - 1).id);
                    }
                }
            }
            // The entry is matched by id; remove(null) changes nothing if none matches.
            database.removeTab(tab);
            DownloadInfo mainTab = null;
            for (DownloadInfo item : tabs) {
                if (item.id == tab.id) {
                    mainTab = item;
                }
            }
            tabs.remove(mainTab);
            adapter.notifyDataSetChanged();
        }

        // The chosen tab's id goes to t.l0 and the list redraws before the tab is handed to
        // HomeActivity.openTab.
        @Override
        public void onStatusChange(DownloadInfo tab, int position) {
            //Tab selected.
            t.l0("selected_tab_id", tab.id);
            // The chosen tab is opened next. The cast requires getActivity() to return a HomeActivity.
            adapter.notifyDataSetChanged();

            ((HomeActivity) getActivity()).openTab(tab);

        }
    };
}
