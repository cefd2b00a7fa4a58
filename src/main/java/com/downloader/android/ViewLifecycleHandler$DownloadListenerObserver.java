package com.downloader.android;

import androidx.fragment.app.Fragment;

import app.download.ServiceRegistry;
import app.download.core.DownloadListener;
import app.download.core.service.DownloadListenerRegistry;
import app.download.event.ListenerHandler;

import d.m.a.d0;
import d.o.d_2;
import d.o.e_2;

public class ViewLifecycleHandler$DownloadListenerObserver implements e_2 {
    /**
     * Not set by the constructor; it must be assigned before the event with ordinal 1, or the move
     * is skipped.
     */
    public Fragment fragment;
    public DownloadListener listener;

    /**
     * handler is not kept; only the listener is stored.
     */
    public ViewLifecycleHandler$DownloadListenerObserver(DownloadListener listenerList, ListenerHandler handler) {
        this.listener = listenerList;
    }

    @Override
    public void d(d.o.g_2 owner, d_2.a event) {
        // Only ordinals 1 and 5 are acted on; all other events are ignored.
        int ordinal = event.ordinal();
        if (ordinal != 1) {
            if (ordinal == 5) {
                // unregister the listener
                DownloadListener l = this.listener;
                ServiceRegistry.get(DownloadListenerRegistry.class).unregister(l);
            }
        } else {
            // move the observation over to the fragment's view lifecycle
            Fragment fragment = this.fragment;
            if (fragment != null) {
                fragment.S.a_4.i(this);
                d0 viewLifecycleOwner = fragment.T;
                if (viewLifecycleOwner != null) {
                    viewLifecycleOwner.a().a(this);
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
