/*
 * Forwards to the shared byte formatter, so the rules in d.v.t.P apply unchanged.
 */
package core.video.downloader.util;

public class FormatUtils {

    /**
     * A byte count as text (d.v.t.P).
     */
    public static String format(long bytes) {
        return d.v.t.P(bytes);
    }
}
