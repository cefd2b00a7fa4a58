package app.ui.adapter;

import com.valvonex.videodownloader.activity.StartDownloadActivity;

import app.util.AdUtils;

import e.e.c_2;
import e.e.h.d_2;
import e.e.h.q.b;

import java.io.File;

/**
 * Runs after deletion is confirmed: handles matching download records, deletes the file, removes
 * it from the list and updates the count.
 */
public class DeleteFileCallback implements AdUtils.ConfirmCallback {

    public final FileMenuItemListener fileMenuItemListener;

    public DeleteFileCallback(FileMenuItemListener fileMenuItemListener) {
        this.fileMenuItemListener = fileMenuItemListener;
    }

    @Override
    public void run() {
        MoreButtonListener listener1 = fileMenuItemListener.moreButtonListener;
        DownloadedAdapter adapter = listener1.adapter;
        File localFile = new File(adapter.files.get(fileMenuItemListener.moreButtonListener.position).getAbsolutePath());
        listener1 = fileMenuItemListener.moreButtonListener;
        adapter = listener1.adapter;
        File file1 = adapter.files.get(fileMenuItemListener.moreButtonListener.position);

        // Records are matched by file name only, so every record with that name is passed on, not
        // just one.
        for (d_2 database : c_2.a(b.class).b()) {
            String filename = database.b();
            if (filename.equals(file1.getName())) {
                d.v.t.z(database.c);
            }
        }
        String path = file1.getAbsolutePath();
        File localFile1 = new File(path);
        localFile1.delete();
        // remove(Object) drops the first list entry equal to this file.
        adapter.files.remove(file1);
        adapter.notifyDataSetChanged();
        // downloadedCountView is a static view on StartDownloadActivity, so it must be set before
        // this runs.
        if (adapter.files.size() == 0) {
            StartDownloadActivity.downloadedCountView.setText("0");
        } else {
            StartDownloadActivity.downloadedCountView.setText("" + adapter.files.size());
        }
    }
}
