package app.ui.adapter;

import android.view.View;

import com.valvonex.videodownloader.R;

import d.b.p.o0;

/**
 * Shows downloaded_file_item_menu for the row at the position fixed when the row was bound.
 * Choices go to FileMenuItemListener.
 */
public class MoreButtonListener implements View.OnClickListener {
    public final DownloadedAdapter adapter;
    public final int position;

    public MoreButtonListener(DownloadedAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        o0 popupMenu = new o0(adapter.activity, view);
        popupMenu.a(R.menu.downloaded_file_item_menu);
        popupMenu.e = new FileMenuItemListener(this);
        popupMenu.b();
    }
}
