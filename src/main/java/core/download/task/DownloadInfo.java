/*
 * Keeps a task's settings and live counters in plain public mutable fields that the engine fills
 * and the screens read. Nothing here synchronizes them, so any locking belongs to the callers.
 * Holder keeps the bound row only weakly, so a row a screen has dropped can be collected while the
 * task still exists.
 */
package core.download.task;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * One download task as the engine keeps it and the screens read it. The engine writes the data to
 * the file's path plus ".temp" and gives it the file's name once the whole of it has arrived.
 */
public class DownloadInfo {

    /**
     * The states by the button the downloads screen shows for them: a running task is PAUSED
     * ("Pause"), a paused one RESUME ("Continue"). DownloadNotifier reads them by ordinal, so the
     * order is fixed.
     */
    public enum State {
        INIT, WAITING, PAUSED, PAUSING, RESUME, FAILED, FINISH
    }

    /**
     * The row a screen last bound the task to.
     */
    public static class Holder {
        public WeakReference<Object> reference;
    }

    public long id;
    /**
     * The key the service's start, pause, release and delete take.
     */
    public String name;
    public String url;
    public File file;
    public String tag;
    /**
     * 1 once the task has finished, 0 before.
     */
    public int kind;
    public int threadCount;
    public int retryCount;
    public long retryDelay;
    /**
     * Percent of total; 0 while the total is unknown.
     */
    public int progress;
    /**
     * Starts empty, so a screen can show it before the first speed is measured.
     */
    public String speed = "";
    public long downloaded;
    public long total;
    /**
     * The HTTP status of the last failure, or -1 when no answer came.
     */
    public int errorCode;
    /**
     * A new task starts at INIT.
     */
    public State state = State.INIT;
    /**
     * Bytes done in each of the ranges the task is split into; null before the first answer.
     */
    public long[] pieces;
    /**
     * Final, so binding a new row replaces holder.reference and never the holder itself.
     */
    public final Holder holder = new Holder();

    /**
     * Both accessors dereference file, so they throw NullPointerException until file is set.
     */
    public String getPath() {
        return file.getPath();
    }

    public String getFileName() {
        return file.getName();
    }
}
