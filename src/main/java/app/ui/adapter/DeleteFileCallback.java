/*
 * Runs once the user confirms deleting a downloaded file picked from a row's popup menu. It
 * reaches the adapter and row position through the FileMenuItemListener's MoreButtonListener. It
 * passes the name of each download record whose file name matches to d.v.t.z, then deletes the
 * file from disk. Finally it drops the file from the adapter's list, refreshes the list and writes
 * the new count into StartDownloadActivity's counter view.
 */
package app.ui.adapter;

import com.valvonex.videodownloader.activity.StartDownloadActivity;

import app.util.AdUtils;

import app.download.ServiceRegistry;
import app.download.core.service.DownloadService;

import core.download.task.DownloadInfo;

import java.io.File;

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
        // The file is whatever sits at the stored position in the shared list at the moment of
        // confirmation.
        File file1 = adapter.files.get(fileMenuItemListener.moreButtonListener.position);

        // Matching is by bare file name, not full path, so every record with that name is passed
        // on.
        for (DownloadInfo database : ServiceRegistry.get(DownloadService.class).getAll()) {
            String filename = database.getFileName();
            if (filename.equals(file1.getName())) {
                d.v.t.z(database.name);
            }
        }
        String path = file1.getAbsolutePath();
        File localFile1 = new File(path);
        localFile1.delete();
        // remove(Object) drops the first File equal to this one, and the counter below shows the
        // size after removal; for example, five files become "4".
        adapter.files.remove(file1);
        adapter.notifyDataSetChanged();
        if (adapter.files.size() == 0) {
            StartDownloadActivity.downloadedCountView.setText("0");
        } else {
            // Concatenating with "" turns the size into text; passing the int straight to setText
            // would be read as a string resource id.
            StartDownloadActivity.downloadedCountView.setText("" + adapter.files.size());
        }
    }
}
