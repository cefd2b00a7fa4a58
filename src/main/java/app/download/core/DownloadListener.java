/*
 * Base class for receivers of task events. ListenerHandler sets task and then calls onProgress,
 * onFailed or onComplete on the main thread. The owner constructor gives the listener and its
 * handler to a lifecycle observer; the no-argument constructor leaves registry membership to the
 * caller.
 */
package app.download.core;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import app.download.event.ListenerHandler;

import com.downloader.android.DownloadListenerObserver;

import core.download.task.DownloadInfo;

/**
 * Told of a task's progress, failure and completion, on the main thread; task is the task the
 * call is about.
 */
public abstract class DownloadListener {
    /**
     * Set before each callback, so a listener told of several tasks sees task switch to whichever
     * one the current event is about.
     */
    public DownloadInfo task;
    /**
     * True while the listener is in the DownloadListenerRegistry.
     */
    public boolean registered;
    /**
     * Made with the listener, so every message it receives goes to this object's callbacks.
     */
    public final ListenerHandler handler = new ListenerHandler(this);

    public DownloadListener() {
    }

    /**
     * The listener leaves the registry when its owner (an activity, or a fragment's view) is
     * destroyed.
     */
    public DownloadListener(Object owner) {
        DownloadListenerObserver observer = new DownloadListenerObserver(this, handler);
        // A Fragment is also passed to the observer, besides being watched as a lifecycle owner
        // below.
        if (owner instanceof Fragment) {
            observer.fragment = (Fragment) owner;
        }
        // An owner that is not a LifecycleOwner gets no observer registered.
        if (owner instanceof LifecycleOwner) {
            ((LifecycleOwner) owner).getLifecycle().addObserver(observer);
        }
    }

    public abstract void onProgress(int progress);

    public abstract void onFailed();

    public abstract void onComplete();
}
