/*
 * Passes the second file's time first to Long.compare, so larger timestamps sort earlier; the
 * context argument is not kept.
 */
package core.video.downloader.sort;

import android.content.Context;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the finished files newest first, by last modified time.
 */
public class FileComparator implements Comparator<File> {

    public FileComparator(Context context) {
    }

    @Override
    public int compare(File first, File second) {
        // Long.compare avoids the overflow a subtraction of two longs could give, and equal times
        // return 0.
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
