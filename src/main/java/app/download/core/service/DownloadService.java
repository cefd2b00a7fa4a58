/*
 * Defines what callers reach through ServiceRegistry: submit adds or reuses a task; start, pause,
 * release and delete act on it by name; getAll and getSize read its progress.
 */
package app.download.core.service;

import app.download.DownloadRequest;

import core.download.task.DownloadInfo;

import java.util.List;

/**
 * Runs and keeps the download tasks; a task is named by DownloadInfo.name.
 */
public interface DownloadService {

    /**
     * Makes the request's task and starts it. Without forceReDownload an unfinished task for the
     * same url and path goes on from what it has; with it, that task starts over.
     */
    void submit(DownloadRequest request);

    /**
     * Queues a task that is new, paused or failed; a task still pausing goes on running.
     */
    void start(String name);

    /**
     * Stops a queued or running task so that start can later go on from its saved ranges.
     */
    void pause(String name);

    /**
     * Lets go of a task that is not running; it stays stored and is read back when asked for.
     */
    void release(String name);

    /**
     * Removes the task, and its file when the task has not finished.
     */
    void delete(String name);

    /**
     * The task's whole length in bytes, 0 while unknown.
     */
    long getSize(String name);

    /**
     * Every stored task, running ones included.
     */
    List<DownloadInfo> getAll();

    /**
     * Ends the download threads once the tasks they hold are done; a later start makes new ones.
     */
    void shutdown();
}
