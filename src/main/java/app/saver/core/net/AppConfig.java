/*
 * Holds process-wide static state: client stays null until something assigns it, and statusPaths
 * lists two fixed folder suffixes in a set order.
 */
package app.saver.core.net;

import okhttp3.OkHttpClient;

/**
 * What the app shares process-wide: the HTTP client DemoApplication builds, and the WhatsApp
 * status folders, each relative to the storage root (so each begins with a separator).
 */
public class AppConfig {
    public static OkHttpClient client;

    public static final String[] statusPaths = {
            "/WhatsApp/Media/.Statuses",
            "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses"
    };
}
