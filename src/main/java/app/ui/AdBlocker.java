/*
 * Blocks ads by host name. loadHosts must run first to fill the shared set from the ad_hosts.txt
 * asset; isBlockedUrl then takes the host from a URL and checks it, and the host and each of its
 * parent domains are matched against the set. blankResponse supplies an empty text/plain response
 * to serve in place of a blocked request.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class AdBlocker {
    public static final Set<String> blockedHosts = new HashSet<>();

    /**
     * Fills the block list from the ad_hosts.txt asset, one host a line.
     */
    public static void loadHosts(final Context context) {
        // If the asset can't be read, the error is logged and the set keeps whatever lines were
        // read before the failure.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("ad_hosts.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are trimmed so stray spaces or a trailing carriage return don't stop exact
                // matches in isBlockedHost.
                blockedHosts.add(line.trim());
            }
        } catch (final IOException e) {
            Log.e("Mira..", e.toString());
        }
    }

    public static WebResourceResponse blankResponse() {
        return new WebResourceResponse(
                "text/plain",
                "utf-8",
                new ByteArrayInputStream("".getBytes())
        );
    }

    public static boolean isBlockedUrl(final String url) {
        try {
            // A URL that cannot be parsed is logged and treated as not blocked.
            final String host = new URL(url).getHost();
            return isBlockedHost(host);
        } catch (final MalformedURLException e) {
            Log.e("Mira..",e.toString());
            return false;
        }
    }

    public static boolean isBlockedHost(final String host) {
        // Empty or null hosts and hosts with no dot are never blocked, so a bare top-level label
        // is never looked up.
        if (TextUtils.isEmpty(host)) return false;

        final int dotIndex = host.indexOf(".");
        if (dotIndex < 0) return false;

        // Strips one leading label per call, for example a.ads.example.com, then ads.example.com,
        // then example.com, stopping at com; a listed parent domain therefore blocks all of its
        // subdomains.
        return blockedHosts.contains(host) || (
                dotIndex + 1 < host.length() && isBlockedHost(host.substring(dotIndex + 1))
        );
    }


}
