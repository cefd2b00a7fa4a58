/*
 * Keeps the shared count of running downloads and mirrors it into the downloadingCount view that
 * HomeActivity exposes statically.
 */
package app.model;

import android.view.View;

import com.valvonex.videodownloader.activity.HomeActivity;

public class DownloadBadge {
    public int count = 0;
    public static DownloadBadge instance;

    public static DownloadBadge getInstance() {
        if (instance == null) {
            instance = new DownloadBadge();
        }
        return instance;
    }

    /**
     * Requires HomeActivity.downloadingCount to exist already, since the badge is shown with the
     * new number first and then hidden again when the count is zero.
     */
    public void setCount(int _count) {
        count = _count;
        HomeActivity.downloadingCount.setVisibility(View.VISIBLE);
        HomeActivity.downloadingCount.setText("" + count);
        if(count == 0){
            HomeActivity.downloadingCount.setVisibility(View.GONE);
        }
    }
}
