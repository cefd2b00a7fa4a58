/*
 * Owns a fixed thread pool for tasks and makes it when the first task is queued. execute and
 * shutdown are synchronized on the dispatcher, so only one pool exists at a time, and the next
 * execute after a shutdown makes a new one.
 */
package app.download.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on getThreadCount() threads named getName(); the threads are made at the first task.
 */
public abstract class DownloadDispatcher {
    public ExecutorService executor;

    public abstract int getThreadCount();

    public abstract String getName();

    public abstract String getTag();

    public synchronized void execute(Runnable task) {
        if (executor == null) {
            // The size is read once, when the pool is made, and a value below 1 makes
            // newFixedThreadPool throw IllegalArgumentException; every thread gets the same name,
            // which DownloadTask extends for its range threads.
            executor = Executors.newFixedThreadPool(getThreadCount(), runnable -> new Thread(runnable, getName()));
        }
        executor.execute(task);
    }

    /**
     * Lets the threads end after the tasks already given to them.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }
}
