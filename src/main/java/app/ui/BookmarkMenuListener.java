/*
 * Handles the long-press menu of one bookmark. Position 0 opens the link the same way a tap in
 * BookmarkDialog does, 1 shares it, 2 copies it, and 3 asks for confirmation and then deletes it
 * through RemoveBookmarkListener. The item map carries the "title" and "link" keys built by
 * LoadBookmarksRunnable.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.valvonex.videodownloader.R;
import com.valvonex.videodownloader.activity.HomeActivity;

import app.util.AdUtils;

import app.browser.BrowserFragment;
import app.model.BrowserState;

import java.util.Map;

public final class BookmarkMenuListener implements DialogInterface.OnClickListener {
    public final ArrayAdapter adapter;
    /**
     * The bookmark list dialog, kept so that opening a link can also close it; the other actions
     * leave it open.
     */
    public final AlertDialog dialog;
    /**
     * The fragment that was current when the menu opened, used to decide between loading in place
     * and switching to the browser.
     */
    public final Fragment fragment;
    public final Map item;
    public final Activity activity;

    public BookmarkMenuListener( final ArrayAdapter adapter,  final AlertDialog dialog,  final Fragment fragment,  final Map map,  final Activity activity) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.fragment = fragment;
        this.item = map;
        this.activity = activity;
    }

    @Override
    public void onClick(  final DialogInterface dialogInterface, final int i) {
        final String label = (String) this.adapter.getItem(i);
        // The branches depend on the add order in BookmarkDialog; inserting a menu entry there
        // shifts every action after it.
        if (i == 0) {
            this.dialog.dismiss();
            if (this.fragment instanceof BrowserFragment) {
                if (BrowserFragment.webView != null) {
                    BrowserFragment.webView.loadUrl((String) this.item.get("link"));
                }
            } else {
                BrowserState.getInstance().searchLink = (String) this.item.get("link");
                HomeActivity.showFragment(this.activity, BrowserFragment.class.getName(), "search");
            }
        } else if (i == 1) {
            AdUtils.shareText(this.activity, null, (String) this.item.get("link"));
        } else if (i == 2) {
            AdUtils.copyToClipboard(this.activity, (String) this.item.get("link"));
        } else if (i == 3) {
            final Activity owner = this.activity;
            final String title = (String) this.item.get("title");
            final String link = (String) this.item.get("link");
            // Yes runs RemoveBookmarkListener with this bookmark's link and title, and No only
            // closes the confirmation.
            new android.app.AlertDialog.Builder(owner).setTitle(owner.getResources().getString(R.string.delete)).setMessage(owner.getResources().getString(R.string.delete_bookmark)).setPositiveButton(owner.getResources().getString(R.string.yes), new RemoveBookmarkListener(link,title,owner)).setNegativeButton(owner.getResources().getString(R.string.no), new DismissListener()).show();
        }
        // This closes only the menu; the confirmation dialog for option 3 is a separate dialog and
        // stays up.
        dialogInterface.dismiss();
    }
}
