/*
 * Callback that receives a download item once it is finished.
 */
package app.network;

import app.model.DownloadItem;

public interface ItemListener {
    void onFinished(DownloadItem item);
}
