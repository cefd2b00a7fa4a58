/*
 * Manages the task life cycle. submit names a task from its url and path, reuses or replaces the
 * stored one and starts it. start and pause change the state that DownloadTask reads on its own
 * thread. release, delete and getAll keep the in-memory map in line with the database rows. find
 * and getAll load stored tasks into the map when asked. Each state change is written to the
 * database under the lock and sent to the listeners after the lock is released.
 */
package app.download.core;

import android.content.Context;

import app.download.DownloadRequest;
import app.download.ServiceRegistry;
import app.download.core.service.ConfigService;
import app.download.core.service.DownloadListenerRegistry;
import app.download.core.service.DownloadService;
import app.download.event.ListenerHandler;
import app.download.storage.DownloadDatabase;

import core.download.task.DownloadInfo;
import core.download.task.DownloadInfo.State;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the tasks in use by name, stores every task in DownloadDatabase and runs them on its
 * dispatcher's threads. A task's changes are made under the lock of its DownloadInfo.
 */
public class DefaultDownloadService implements DownloadService {
    public Context context;
    /**
     * A DownloadTask compares tasks.get(name) with itself, so removing or replacing its entry
     * makes it stop at its next check.
     */
    public final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * The pool size is read from the current config when the first task is queued, so the config
     * must be set before any start.
     */
    public final DownloadDispatcher dispatcher = new DownloadDispatcher() {
        @Override
        public int getThreadCount() {
            return ServiceRegistry.get(ConfigService.class).getThreadCount();
        }

        @Override
        public String getName() {
            return "DefaultDownloadDispatcher";
        }

        @Override
        public String getTag() {
            return "default";
        }
    };

    @Override
    public void submit(DownloadRequest request) {
        // One name for one url and path.
        String name = UUID.nameUUIDFromBytes((request.url + "\n" + request.path).getBytes(StandardCharsets.UTF_8)).toString();
        // find also loads a stored task, so a submit after a restart goes on from the stored
        // ranges.
        DownloadTask task = find(name);
        // A finished task is never restarted in place: it is dropped and a new one is made, so
        // submitting a finished url downloads it again. Dropping under the info lock makes the old
        // task's thread see at its next check that it is gone.
        if (task != null && (request.forceReDownload || task.info.state == State.FINISH)) {
            synchronized (task.info) {
                drop(task);
            }
            task = null;
        }
        if (task == null) {
            DownloadInfo info = new DownloadInfo();
            info.name = name;
            info.url = request.url;
            info.file = new File(request.path);
            info.tag = request.tag;
            info.threadCount = request.threadCount;
            info.retryCount = request.retryCount;
            info.retryDelay = request.retryDelay;
            // The name column is UNIQUE, so insertOrThrow throws if a row of that name still
            // exists.
            DownloadDatabase.instance.insert(info);
            task = new DownloadTask(this, info);
            tasks.put(name, task);
        }
        // The listener and headers are replaced on every submit, even when a task is reused, so
        // the latest caller's listener becomes the task's own listener.
        task.listener = request.listener;
        task.requestBuilder = request.requestBuilder;
        // When the task is already queued or running, start leaves it as it is, and only the new
        // listener and headers take effect.
        start(name);
    }

    @Override
    public void start(String name) {
        DownloadTask task = find(name);
        if (task == null) {
            return;
        }
        DownloadInfo info = task.info;
        synchronized (info) {
            // A running task is in state PAUSED; PAUSING means a pause was asked but its thread
            // has not yet reached its next check, so setting PAUSED again lets that same thread
            // carry on without a second run.
            if (info.state == State.PAUSING) {
                // Its thread has not stopped yet, so it goes on.
                info.state = State.PAUSED;
            } else if (info.state == State.INIT || info.state == State.FAILED || info.state == State.RESUME) {
                // If a pause comes before a pool thread picks the task up, run finds the state is
                // no longer WAITING and returns.
                info.state = State.WAITING;
                dispatcher.execute(task);
            } else {
                // WAITING, PAUSED and FINISH are left alone, so calling start twice queues the
                // task only once.
                return;
            }
            DownloadDatabase.instance.update(info);
        }
        // Sent after the lock is released; the handler only posts to the main thread, so no
        // listener code runs while the info is locked.
        notify(task, ListenerHandler.PROGRESS);
    }

    @Override
    public void pause(String name) {
        DownloadTask task = find(name);
        if (task == null) {
            return;
        }
        DownloadInfo info = task.info;
        synchronized (info) {
            if (info.state == State.PAUSED) {
                // The task's thread stops at its next read and makes it RESUME.
                info.state = State.PAUSING;
            } else if (info.state == State.WAITING) {
                // A queued task that has not started becomes RESUME at once; its run finds it no
                // longer WAITING and returns, and a later start queues it again.
                info.state = State.RESUME;
            } else {
                return;
            }
            DownloadDatabase.instance.update(info);
        }
        notify(task, ListenerHandler.PROGRESS);
    }

    @Override
    public void release(String name) {
        // Uses tasks.get instead of find, so a task that is not in memory is not loaded only to be
        // released.
        DownloadTask task = tasks.get(name);
        if (task != null) {
            synchronized (task.info) {
                State state = task.info.state;
                // Queued and running tasks stay in the map, because removing one would make its
                // thread see itself deleted and stop.
                if (state != State.WAITING && state != State.PAUSED && state != State.PAUSING) {
                    tasks.remove(name, task);
                }
            }
        }
    }

    @Override
    public void delete(String name) {
        // find loads a stored task so that its row and temp file are removed even when it is not
        // in memory.
        DownloadTask task = find(name);
        if (task == null) {
            return;
        }
        synchronized (task.info) {
            drop(task);
            // A finished task's file is the completed download and is kept; in every other state
            // the target path is deleted as well.
            if (task.info.state != State.FINISH) {
                task.info.file.delete();
            }
        }
    }

    @Override
    public long getSize(String name) {
        // For a name with no task, find returns null and this throws NullPointerException; total
        // stays 0 until an answer gives a length.
        return find(name).info.total;
    }

    @Override
    public List<DownloadInfo> getAll() {
        List<DownloadInfo> all = new ArrayList<>();
        // Rows come ordered by id, so the list keeps the order in which tasks were first stored.
        for (DownloadInfo stored : DownloadDatabase.instance.getAll()) {
            // load puts each stored task into the map, so after one call every stored task is held
            // in memory.
            DownloadTask task = tasks.get(stored.name);
            // The ones in use are handed out themselves, so a screen sees their changes.
            all.add(task != null ? task.info : load(stored).info);
        }
        return all;
    }

    @Override
    public void shutdown() {
        dispatcher.shutdown();
    }

    /**
     * Tells the task's own listener and every registered one.
     */
    public void notify(DownloadTask task, int event) {
        // The task's own listener is told first, then the global ones; a listener that is in both
        // gets each event twice.
        if (task.listener != null) {
            task.listener.handler.send(event, task.info);
        }
        for (DownloadListener listener : ServiceRegistry.get(DownloadListenerRegistry.class).getListeners()) {
            listener.handler.send(event, task.info);
        }
    }

    /**
     * The task in use, else the stored one, else null.
     */
    public DownloadTask find(String name) {
        DownloadTask task = tasks.get(name);
        if (task == null) {
            // Loading also puts the task in the map, so a later find returns the same object and
            // sees its state changes.
            DownloadInfo stored = DownloadDatabase.instance.get(name);
            if (stored != null) {
                task = load(stored);
            }
        }
        return task;
    }

    private DownloadTask load(DownloadInfo stored) {
        // Not in use yet stored as running: its process ended while it ran.
        if (stored.state == State.WAITING || stored.state == State.PAUSED || stored.state == State.PAUSING) {
            // RESUME lets start queue the task again, going on from the stored ranges.
            stored.state = State.RESUME;
        }
        DownloadTask task = new DownloadTask(this, stored);
        // putIfAbsent keeps a task that another thread put in first, so two loads of one name
        // never leave two DownloadTask objects in the map.
        DownloadTask present = tasks.putIfAbsent(stored.name, task);
        return present != null ? present : task;
    }

    /**
     * Forgets the task and its partial data; its thread, if any, stops at its next read.
     */
    private void drop(DownloadTask task) {
        // Callers hold the info lock, so the task's thread cannot record progress between these
        // steps; the map entry goes first, which makes its running check fail.
        tasks.remove(task.info.name, task);
        DownloadDatabase.instance.delete(task.info.name);
        task.tempFile().delete();
    }
}
