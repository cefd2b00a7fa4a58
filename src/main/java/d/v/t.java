/*
 * Static helpers with no state except a_4. Every settings read and write reopens the same
 * preferences file through the application context, so a value written here is the one other
 * classes read from that file under the same key. Lists are kept as JSON strings and decoded with
 * Gson on each read. The other helpers split file names, format byte counts, check for null,
 * delete a task through the registered download service and build objects by reflection.
 */
package d.v;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import app.types.StringListType;

import com.valvonex.videodownloader.app.DemoApplication;

import com.google.gson.Gson;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;

import okhttp3.OkHttpClient;

/**
 * The app's shared helpers: settings kept in the "AllDownloder" preferences (the same file
 * RenameClickListener, DownloadedAdapter and StartDownloadActivity open directly), the download
 * folder, file name parts, byte counts as text, and the client DownloadProvider builds.
 */
public class t {

    public static OkHttpClient a_4;

    /**
     * Looked up on every call and never cached. apply() updates the in-memory copy at once and
     * writes to disk in the background, so a read right after a write already sees the new value.
     */
    private static SharedPreferences prefs() {
        return DemoApplication.appContext.getSharedPreferences("AllDownloder", Context.MODE_PRIVATE);
    }

    public static int J(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void l0(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static boolean F(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void k0(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String R(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void m0(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A list stored as JSON text, as RenameClickListener writes "rename_list"; null when unset.
     */
    public static List<String> Q(String key) {
        String json = prefs().getString(key, null);
        // StringListType supplies the generic List<String> type, because Gson given only
        // List.class would lose the element type.
        return json == null ? null : new Gson().fromJson(json, new StringListType().getType());
    }

    public static void t0(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * The folder downloads are saved in (made when missing).
     */
    public static File H() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "VideoDownloader");
        // mkdirs returns false when the folder already exists, so its result is ignored and the
        // same File comes back either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * The text after the last dot of the file's name; "" when the name has no dot.
     */
    public static String I(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Examples: "clip.tar.mp4" gives "mp4", ".hidden" gives "hidden", and "a." gives "".
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * The file's name without the text from its last dot on.
     */
    public static String L(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Examples: "clip.tar.mp4" gives "clip.tar" and ".hidden" gives "".
        return dot < 0 ? name : name.substring(0, dot);
    }

    /**
     * A byte count as text: bytes below 1 KB, else KB, MB or GB (steps of 1024) with two decimals
     * cut, not rounded, so 1536 gives "1.50 KB" and one byte short of 1 MB gives "1023.99 KB".
     */
    public static String P(long bytes) {
        // Negative counts also take this branch, so -5 gives "-5 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        int unit = 0;
        // At unit 0 the test is bytes >= 2^20 (1 MB), and at unit 1 it is bytes >= 2^30. The loop
        // stops at GB, so 5 TB shows as "5120.00 GB".
        while (unit < units.length - 1 && bytes >= 1L << (10 * (unit + 2))) {
            unit++;
        }
        // The divisor is 1024 for KB, 2^20 for MB and 2^30 for GB. For example, 1,572,864 bytes
        // reaches unit 1, and 1572864 / 1048576 gives "1.50 MB".
        return BigDecimal.valueOf(bytes).divide(BigDecimal.valueOf(1L << (10 * (unit + 1))), 2, RoundingMode.DOWN) + " " + units[unit];
    }

    public static void h(Object object, String message) {
        // Throws NullPointerException carrying the message when object is null, and does nothing
        // otherwise.
        Objects.requireNonNull(object, message);
    }

    /**
     * Deletes the download task of that name, with its file when the task has not finished.
     */
    public static void z(String name) {
        // The service is fetched from the registry on every call.
        app.download.ServiceRegistry.get(app.download.core.service.DownloadService.class).delete(name);
    }

    public static <T> T g0(Class<T> cls) {
        try {
            // Needs an accessible no-argument constructor. Any reflective failure, including an
            // exception thrown by the constructor, is rethrown wrapped in a RuntimeException.
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
