/*
 * Turns the scraper result for a Facebook link pasted in PasteLinkFragment into UI. A call from
 * another thread is posted again to the main thread and returns at once. On the main thread, a
 * non-null DownloadItem goes into a Bundle under "download_details" and is shown in a
 * QualityChooserDialog. The progress indicator is then hidden, and a null item puts an error on
 * the link field.
 */
package app.browser;

import android.os.Bundle;
import android.os.Looper;

import app.dialog.QualityChooserDialog;
import app.model.DownloadItem;
import app.network.ItemListener;
import app.util.AdUtils;

public class FacebookCallback implements ItemListener {
    public final PasteLinkFragment fragment;

    public FacebookCallback(PasteLinkFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFinished(final DownloadItem item) {
        // A result from a worker thread is handed to the main thread, where the chooser is shown.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            fragment.activity.runOnUiThread(() -> onFinished(item));
            return;
        }
        if (item != null) {
            QualityChooserDialog instagramDialog =
                    new QualityChooserDialog();
            Bundle bundle = new Bundle();
            bundle.putSerializable("download_details",
                    item);
            instagramDialog.setArguments(bundle);
            instagramDialog.show(fragment.getParentFragmentManager(), QualityChooserDialog.class.getSimpleName());
        }
        // On the main thread runOnUiThread runs this block at once, so it follows the dialog step
        // directly.
        fragment.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdUtils.hideProgress();
                if (item == null) {
                    fragment.linkInputLayout.setError("This link is not supported");
                }
            }
        });
    }
}
