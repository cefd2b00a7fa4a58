/*
 * Keeps the global listeners in a copy-on-write list, so download threads can iterate it while
 * screens add or remove listeners, and sets each listener's registered flag to match.
 */
package app.download.core;

import app.download.core.service.DownloadListenerRegistry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultDownloadListenerRegistry implements DownloadListenerRegistry {

    public final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(DownloadListener listener) {
        // Adding the same listener twice keeps two entries, so that listener is told of each event
        // twice.
        listeners.add(listener);
        listener.registered = true;
    }

    @Override
    public void unregister(DownloadListener listener) {
        listeners.remove(listener);
        listener.registered = false;
    }

    @Override
    public List<DownloadListener> getListeners() {
        return listeners;
    }
}
