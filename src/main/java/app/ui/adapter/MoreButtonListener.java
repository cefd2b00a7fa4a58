/*
 * Opens the downloaded-file popup menu, anchored to the tapped more button. It gives a new
 * FileMenuItemListener this object, which carries the adapter and the row position fixed at bind
 * time.
 */
package app.ui.adapter;

import android.view.View;

import com.valvonex.videodownloader.R;

import androidx.appcompat.widget.PopupMenu;

public class MoreButtonListener implements View.OnClickListener {
    public final DownloadedAdapter adapter;
    public final int position;

    public MoreButtonListener(DownloadedAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        PopupMenu popupMenu = new PopupMenu(adapter.activity, view);
        popupMenu.inflate(R.menu.downloaded_file_item_menu);
        popupMenu.setOnMenuItemClickListener(new FileMenuItemListener(this));
        popupMenu.show();
    }
}
