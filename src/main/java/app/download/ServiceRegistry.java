/*
 * Looks up service objects by their interface class in a concurrent map, which any thread may read
 * or fill.
 */
package app.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's services, each keyed by its interface type (DownloadProvider fills it at start).
 */
public class ServiceRegistry {

    public static Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> type) {
        // The cast is unchecked, so a value stored under a type it does not implement fails only
        // where the caller uses it; an absent type gives null.
        return (T) services.get(type);
    }
}
