/*
 * Finds the size of one quality's file away from the main thread and shows it in that quality's
 * row. It opens a connection to the part's URL and reads the reported content length. It then
 * hands the result to the UI thread through the adapter's activity, because the row's TextView may
 * only be changed there. Any failure, and any length that is not positive, shows "Undefined".
 */
package app.ui.adapter;

import app.model.DownloadItem;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class FileSizeFetcher implements Runnable {
    public final QualityAdapter.QualityViewHolder holder;
    public final DownloadItem.Part item;

    public FileSizeFetcher(QualityAdapter.QualityViewHolder holder, DownloadItem.Part item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void run() {
        try {
            URLConnection connection = new URL(this.item.file).openConnection();
            // getContentLength gives -1 when the length is unknown or does not fit in an int, and
            // the check below turns that into "Undefined".
            int length = connection.getContentLength();
            // The request is done once the length is read, so its connection is let go here.
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
            this.holder.adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (length <= 0) {
                        holder.sizeText.setText("Undefined");
                    } else {
                        holder.sizeText.setText(d.v.t.P(length));
                    }
                }
            });
        } catch (Exception e) {
            this.holder.adapter.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.sizeText.setText("Undefined");
                }
            });
        }
    }
};
