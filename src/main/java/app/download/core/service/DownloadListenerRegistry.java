/*
 * The list returned is iterated from download threads on every event, while screens may add or
 * remove listeners at the same time.
 */
package app.download.core.service;

import app.download.core.DownloadListener;

import java.util.List;

/**
 * Listeners told of every task.
 */
public interface DownloadListenerRegistry {

    void addListener(DownloadListener listener);

    void unregister(DownloadListener listener);

    List<DownloadListener> getListeners();
}
