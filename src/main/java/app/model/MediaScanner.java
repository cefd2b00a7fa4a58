/*
 * Asks the Android media scanner to index one file, in three steps: the constructor connects, the
 * connected callback starts a scan with no MIME type, and the completion callback disconnects.
 */
package app.model;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public File file;
    public MediaScannerConnection connection;

    public MediaScanner(Context context, File _file){
        file = _file;
        connection = new MediaScannerConnection(context, this);
        // The scan cannot start here, because scanFile needs the connection, which is only ready
        // once onMediaScannerConnected fires.
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        connection.disconnect();
    }
}
