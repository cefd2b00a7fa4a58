/*
 * Callback that receives a download's percentage progress and its status changes as integers.
 */
package app.network;

import app.model.DownloadInfo;

public interface ProgressListener {
    void onProgress(DownloadInfo item, int perc);
    void onStatusChange(DownloadInfo item, int status);
}
