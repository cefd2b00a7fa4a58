/*
 * Keeps cookies in memory for OkHttp, keyed by exact host name. Both methods synchronize on the
 * store, because OkHttp may call them from several threads.
 */
package app.saver.core.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies each host sets and sends them back to that host. A new cookie replaces an
 * older one of the same name.
 */
public class CookieStore implements CookieJar {
    public final Map<String, List<Cookie>> cookies = new HashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> newCookies) {
        List<Cookie> kept = new ArrayList<>();
        // The lookup uses the exact host only, so cookies set by a.example.com are never sent to
        // b.example.com or example.com.
        List<Cookie> old = cookies.get(url.host());
        if (old != null) {
            for (Cookie cookie : old) {
                boolean replaced = false;
                for (Cookie newCookie : newCookies) {
                    // Cookies are matched by name alone: stored [sid=1, lang=en] plus new [sid=2]
                    // gives [lang=en, sid=2], kept cookies first.
                    replaced |= newCookie.name().equals(cookie.name());
                }
                if (!replaced) {
                    kept.add(cookie);
                }
            }
        }
        kept.addAll(newCookies);
        cookies.put(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = cookies.get(url.host());
        // A host with nothing stored gets a fresh empty list.
        return list != null ? list : new ArrayList<>();
    }
}
