/*
 * Writes debug lines to the Android log under the tag Downloader.
 */
package app.download.log;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        Log.d("Downloader", message);
    }
}
