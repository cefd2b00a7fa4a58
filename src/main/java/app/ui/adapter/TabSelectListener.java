/*
 * Forwards a click to the adapter's ProgressListener as onProgress, with the tab item and the
 * position it was created with.
 */
package app.ui.adapter;

import android.view.View;

import app.model.DownloadInfo;

public class TabSelectListener implements View.OnClickListener {
    public final DownloadInfo item;
    public final TabAdapter adapter;
    public final int position;

    public TabSelectListener(TabAdapter adapter, DownloadInfo item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.listener.onProgress(item, position);
    }
};
