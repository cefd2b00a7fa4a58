/*
 * Moves task events from download threads to the main thread. send packs the event code, the
 * current percent and the DownloadInfo into a Message, and handleMessage unpacks it for the one
 * listener this handler belongs to.
 */
package app.download.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.download.core.DownloadListener;

import core.download.task.DownloadInfo;

/**
 * Calls its listener on the main thread, with the listener's task set to the task the event is
 * about.
 */
public class ListenerHandler extends Handler {
    public static final int PROGRESS = 0;
    public static final int FAILED = 1;
    public static final int COMPLETE = 2;

    public final DownloadListener listener;

    public ListenerHandler(DownloadListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void send(int event, DownloadInfo task) {
        // The percent is copied at send time but the info object is shared, so on delivery the
        // info may already show later progress than the percent passed.
        obtainMessage(event, task.progress, 0, task).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        // Set before the callback so that the listener reads the event's task from its task field.
        listener.task = (DownloadInfo) message.obj;
        if (message.what == PROGRESS) {
            listener.onProgress(message.arg1);
        } else if (message.what == FAILED) {
            listener.onFailed();
        } else {
            listener.onComplete();
        }
    }
}
