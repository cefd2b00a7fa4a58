package app.ui;

/**
 * An entry of DownloadQueue.items, the registered site list BrowserFragment falls back on.
 */
public class QueueItem {
}
