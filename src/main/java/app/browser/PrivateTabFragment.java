/*
 * Shows the private tabs kept in the "tabs" table of TabDatabase and passes a selected tab id to
 * t.l0 as tabs are closed or chosen. loadTabs empties and refills the tabs list handed to
 * TabAdapter, then shows either the list or the empty view; it runs from onViewCreated and from
 * each onResume. The adapter reports back through the listener field: onProgress for a closed tab
 * and onStatusChange for a chosen one.
 */
package app.browser;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.database.TabDatabase;
import app.model.DownloadInfo;
import app.network.ProgressListener;
import app.ui.adapter.TabAdapter;

import com.valvonex.videodownloader.R;

import d.v.t;

import java.util.ArrayList;
import java.util.List;

public class PrivateTabFragment extends Fragment {

    public RecyclerView tabList;
    public TabAdapter adapter;
    /**
     * Created once and never reassigned; loadTabs and the listener change it in place and then
     * notify the adapter that was given it.
     */
    public List<DownloadInfo> tabs = new ArrayList<>();
    public TabDatabase database;
    public LinearLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_private_tab, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTabs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tabList = view.findViewById(R.id.recycler_private_tab);
        emptyView = view.findViewById(R.id.linear_no_private_tab);
        database = new TabDatabase(requireContext());

        // listener is a field initialised during construction, so it is already set when passed
        // here.
        adapter = new TabAdapter(requireContext(), tabs, listener);
        tabList.setAdapter(adapter);
        loadTabs();
    }

    public final void loadTabs() {
        tabs.clear();
        // Read the private tabs straight from the database
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        List<DownloadInfo> loaded = new ArrayList<>();
        // A null column list returns every column, and row order decides which tab counts as last
        // below.
        Cursor cursor = readableDatabase.query("tabs", null, "is_private = 1 ", null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String lastUrl = cursor.getString(cursor.getColumnIndexOrThrow("last_url"));
                    String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                    // Any non-zero is_private value becomes true.
                    boolean isPrivate = cursor.getInt(cursor.getColumnIndexOrThrow("is_private")) != 0;
                    loaded.add(new DownloadInfo(id, title, lastUrl, image, isPrivate));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        readableDatabase.close();
        tabs.addAll(loaded);
        // -1 is the value the close handler gives t.l0 after removing the only tab; on the next
        // load t.l0 receives the id of the last loaded tab instead.
        int tabId = t.J("selected_tab_id", 1);
        if (tabId == -1) {
            t.l0("selected_tab_id", tabs.get(tabs.size() - 1).id);
        }

        if (tabs.isEmpty()) {
            tabList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            tabList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }


    public ProgressListener listener = new ProgressListener() {
        @Override
        public void onProgress(final DownloadInfo tab, int position) {
            //Tab closed.

            if (t.J("selected_tab_id", 1) == tab.id) {
                // Moves the selection to a neighbour. Closing index 0 of three tabs selects index
                // 1, and closing index 2 selects index 1. Closing the only tab gives -1, resets
                // the private tabs and reloads.
                int index = tabs.indexOf(tab);
                if (index != -1) {
                    if (index == 0) {
                        if (tabs.size() == 1) {
                            t.l0("selected_tab_id", -1);
                            database.resetPrivateTabs();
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
            // The list entry is found by id, not by the passed object, and the last match is
            // removed; with no match, remove(null) leaves the list unchanged.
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

        // Selecting a private tab only passes its id to t.l0 and redraws; unlike TabFragment,
        // nothing is opened here.
        @Override
        public void onStatusChange(DownloadInfo tab, int position) {
            //Tab selected.
            t.l0("selected_tab_id", tab.id);
            adapter.notifyDataSetChanged();
        }
    };
}
