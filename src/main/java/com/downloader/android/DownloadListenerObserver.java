/*
 * Ties a DownloadListener's registration to a lifecycle. On ON_DESTROY it unregisters the listener
 * from the DownloadListenerRegistry that ServiceRegistry supplies. On ON_START it can move from
 * the fragment's own lifecycle to the fragment's view lifecycle. After that move, ON_DESTROY comes
 * from the view, so the listener is dropped when the fragment's view is destroyed, not the
 * fragment.
 */
package com.downloader.android;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.download.ServiceRegistry;
import app.download.core.DownloadListener;
import app.download.core.service.DownloadListenerRegistry;
import app.download.event.ListenerHandler;

public class DownloadListenerObserver implements LifecycleEventObserver {
    /**
     * Not set by the constructor; it must be assigned before the event with ordinal 1, or the move
     * is skipped.
     */
    public Fragment fragment;
    /**
     * Holds the constructor's listenerList, read only when ON_DESTROY arrives.
     */
    public DownloadListener listener;

    /**
     * handler is not kept; only the listener is stored.
     */
    public DownloadListenerObserver(DownloadListener listenerList, ListenerHandler handler) {
        this.listener = listenerList;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        // Only ON_START and ON_DESTROY are acted on; all other events are ignored.
        if (event != Lifecycle.Event.ON_START) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // unregister the listener
                DownloadListener l = this.listener;
                ServiceRegistry.get(DownloadListenerRegistry.class).unregister(l);
            }
        } else {
            // move the observation over to the fragment's view lifecycle
            Fragment fragment = this.fragment;
            if (fragment != null) {
                // Removed first so the fragment lifecycle stops driving this observer and only the
                // view lifecycle does.
                fragment.getLifecycle().removeObserver(this);
                LifecycleOwner viewLifecycleOwner = fragment.getViewLifecycleOwner();
                if (viewLifecycleOwner != null) {
                    // Once added here, the view's ON_DESTROY is the one that unregisters the
                    // listener.
                    viewLifecycleOwner.getLifecycle().addObserver(this);
                    // Cleared so a later event with ordinal 1 does nothing instead of moving the
                    // observer again.
                    this.fragment = null;
                } else {
                    throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
                }
            }
        }
    }
}
