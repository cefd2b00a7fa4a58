/*
 * Runs on a dispatcher thread. run takes a queued task, calls download in a loop and turns the
 * outcome into a final state, a database row and listener events. download asks once for the
 * length and range support, splits the file into equal ranges and reads each range on its own
 * thread. pieces[i] counts the bytes already written in range i, so a retry or a later start goes
 * on from there. Reads check running() between buffers, so a pause, a delete or a new submit stops
 * them by changing the state or the map entry under the info lock.
 */
package app.download.core;

import android.os.SystemClock;

import app.download.ServiceRegistry;
import app.download.connection.DownloadConnection;
import app.download.core.service.ConfigService;
import app.download.event.ListenerHandler;
import app.download.log.Logger;
import app.download.storage.DownloadDatabase;

import core.download.task.DownloadInfo;
import core.download.task.DownloadInfo.State;

import d.v.t;

import okhttp3.Request;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

/**
 * Downloads one task into its temp file, in info.pieces.length ranges read at once, and gives the
 * file its name when the whole of it has arrived. A failed try is tried again up to retryCount
 * times, going on from the bytes already there.
 */
public class DownloadTask implements Runnable {
    public final DefaultDownloadService service;
    public final DownloadInfo info;
    /**
     * Told before the global listeners, and replaced on every submit.
     */
    public DownloadListener listener;
    /**
     * Replaced by submit with the caller's builder; all range connections of the task share it.
     */
    public Request.Builder requestBuilder = new Request.Builder();
    /**
     * Start time and byte count of the current speed window; every range thread adds to them, so
     * both change only under the info lock.
     */
    private long speedStart;
    private long speedBytes;

    public DownloadTask(DefaultDownloadService service, DownloadInfo info) {
        this.service = service;
        this.info = info;
    }

    public File tempFile() {
        // Partial data is written to the target path with .temp added and is renamed to the target
        // only once the whole file has arrived.
        return new File(info.getPath() + ".temp");
    }

    @Override
    public void run() {
        synchronized (info) {
            // Paused or deleted while it waited.
            if (info.state != State.WAITING || service.tasks.get(info.name) != this) {
                return;
            }
            // PAUSED is the state of a running task: running() checks for it, and pause turns it
            // into PAUSING.
            info.state = State.PAUSED;
            DownloadDatabase.instance.update(info);
            speedStart = SystemClock.elapsedRealtime();
            speedBytes = 0;
        }
        service.notify(this, ListenerHandler.PROGRESS);
        // Counts failed attempts in this run only; a later start counts from 0 again.
        int tries = 0;
        while (true) {
            boolean whole = false;
            IOException error = null;
            try {
                // download returns false with no error when running() turned false, and throws on
                // a network or HTTP failure, which may come from one range thread.
                whole = download();
            } catch (IOException e) {
                error = e;
            }
            int event;
            synchronized (info) {
                // A task that was dropped or replaced while it read is left alone: nothing is
                // stored or told.
                if (service.tasks.get(info.name) != this) {
                    return;
                }
                // A pause wins even over a whole file; when the length is known, a later start
                // then finds every range full and only renames.
                if (info.state == State.PAUSING) {
                    info.state = State.RESUME;
                    event = ListenerHandler.PROGRESS;
                } else if (whole) {
                    // What renameTo does to an existing target depends on the platform, so the old
                    // file is removed first; a failed rename fails the task with code -1 and
                    // leaves the temp file in place.
                    info.file.delete();
                    if (tempFile().renameTo(info.file)) {
                        info.state = State.FINISH;
                        info.kind = 1;
                        info.progress = 100;
                        // total becomes the count of bytes read, which also fills it in when the
                        // server gave no length.
                        info.total = info.downloaded;
                        info.speed = "";
                        event = ListenerHandler.COMPLETE;
                    } else {
                        info.state = State.FAILED;
                        info.errorCode = -1;
                        event = ListenerHandler.FAILED;
                    }
                } else if (error == null) {
                    // Paused and started again before its reads stopped.
                    continue;
                } else if (tries++ < info.retryCount) {
                    // Under the limit nothing is stored or told, and the loop sleeps after the
                    // lock is released and then reads on from the saved ranges; with retryCount 2
                    // there are three attempts in all.
                    event = -1;
                } else {
                    info.state = State.FAILED;
                    // An HTTP status of 400 or above is stored as errorCode; any other IO failure
                    // is stored as -1.
                    info.errorCode = error instanceof HttpException ? ((HttpException) error).code : -1;
                    event = ListenerHandler.FAILED;
                }
                if (event != -1) {
                    DownloadDatabase.instance.update(info);
                }
            }
            if (event == -1) {
                Logger.log("retry " + tries + " of " + info.url + ": " + error);
                try {
                    Thread.sleep(info.retryDelay);
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so that the next blocking call sees it.
                    Thread.currentThread().interrupt();
                }
                continue;
            }
            if (event == ListenerHandler.FAILED) {
                Logger.log("failed " + info.url + ": " + error);
            }
            if (event != ListenerHandler.PROGRESS) {
                // The end state reaches the listeners as progress first: the downloads screen and
                // the notification redraw a task by it.
                service.notify(this, ListenerHandler.PROGRESS);
            }
            service.notify(this, event);
            return;
        }
    }

    /**
     * Reads what is missing; true once the whole file is in the temp file, false when it stopped
     * because the task is no longer running.
     */
    private boolean download() throws IOException {
        // The factory is read from the current config on every attempt.
        DownloadConnection.Factory factory = ServiceRegistry.get(ConfigService.class).getConfig().processor;
        if (info.pieces == null) {
            // The first answer gives the length, and whether the server answers ranges.
            DownloadConnection connection = factory.create(requestBuilder);
            try {
                // from 0 with to -1 sends no Range header, so this asks for the whole body.
                connection.connect(info.url, 0, -1);
                check(connection);
                long length = connection.getContentLength();
                boolean ranges = "bytes".equals(connection.getHeader("Accept-Ranges"));
                synchronized (info) {
                    // An unknown length of -1 is stored as total 0, which forces one range and
                    // makes end() return -1 for it.
                    info.total = Math.max(length, 0);
                    info.downloaded = 0;
                    // For example, threadCount 3, a length of 1000 and Accept-Ranges: bytes give 3
                    // ranges; no length or no such header gives 1.
                    info.pieces = new long[info.threadCount > 1 && length > 0 && ranges ? info.threadCount : 1];
                }
                // With one range, the body of this first answer is read at once, so no second
                // request is sent.
                if (info.pieces.length == 1) {
                    return read(0, connection);
                }
            } finally {
                // Closed in both cases; with several ranges only the headers of this answer were
                // needed.
                connection.close();
            }
        }
        int count = info.pieces.length;
        if (count == 1) {
            return readPiece(0, factory);
        }
        // Each range runs on a new thread, and the results go into arrays indexed by range, so no
        // two threads write the same slot.
        Thread[] threads = new Thread[count];
        IOException[] errors = new IOException[count];
        boolean[] whole = new boolean[count];
        for (int i = 0; i < count; i++) {
            int piece = i;
            threads[i] = new Thread(() -> {
                try {
                    whole[piece] = readPiece(piece, factory);
                } catch (IOException e) {
                    errors[piece] = e;
                }
            }, Thread.currentThread().getName() + "-" + i);
            threads[i].start();
        }
        boolean all = true;
        for (int i = 0; i < count; i++) {
            try {
                // Every thread is joined before any error is looked at, so one failed range does
                // not cut short the reads of the others.
                threads[i].join();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
            // A range that stopped for a pause counts as not whole, so the result is true only
            // when every range finished.
            all &= whole[i];
        }
        // The error of the lowest range index is thrown; the others are dropped.
        for (IOException error : errors) {
            if (error != null) {
                throw error;
            }
        }
        return all;
    }

    private boolean readPiece(int piece, DownloadConnection.Factory factory) throws IOException {
        // Goes on after the bytes already counted: with total 1000 and 2 ranges, range 1 starts at
        // 500, and pieces[1] = 120 gives from = 620.
        long from = start(piece) + info.pieces[piece];
        // A full range needs no request: range 1 of that example ends at 999, so a from of 1000
        // returns true at once.
        if (end(piece) != -1 && from > end(piece)) {
            return true;
        }
        DownloadConnection connection = factory.create(requestBuilder);
        try {
            // A single range asks for everything to the end, so it also works when the length is
            // unknown.
            connection.connect(info.url, from, info.pieces.length == 1 ? -1 : end(piece));
            check(connection);
            // Any status other than 206 for a request that starts past byte 0 means the body
            // starts at byte 0.
            if (from > 0 && connection.getResponseCode() != 206) {
                if (info.pieces.length > 1) {
                    throw new IOException("The server sent the whole file for a range");
                }
                // It starts from the beginning again.
                synchronized (info) {
                    // The count goes back to 0 so that read cuts the file to nothing and writes
                    // from its start.
                    info.downloaded -= info.pieces[0];
                    info.pieces[0] = 0;
                }
            }
            return read(piece, connection);
        } finally {
            connection.close();
        }
    }

    private boolean read(int piece, DownloadConnection connection) throws IOException {
        long end = end(piece);
        // A new buffer for each connection, bufferSize bytes long.
        byte[] buffer = new byte[ServiceRegistry.get(ConfigService.class).getConfig().bufferSize];
        try (RandomAccessFile file = new RandomAccessFile(tempFile(), "rw"); InputStream in = connection.getInputStream()) {
            if (info.pieces.length == 1) {
                // Drops what is past the bytes counted.
                file.setLength(info.pieces[0]);
            }
            // Each range writes at its own offset through its own RandomAccessFile: range 2 of 3
            // over 900 bytes, with 50 bytes done, seeks to 650.
            file.seek(start(piece) + info.pieces[piece]);
            // running() is checked before each read, so a stop takes effect after at most one more
            // buffer, once a blocked read returns.
            while (running()) {
                int count = in.read(buffer);
                if (count == -1) {
                    // With a known end, an early close leaves the next offset at or before end:
                    // for example, end 499 with 499 bytes counted from start 0 gives 499 <= 499,
                    // so it throws.
                    if (end != -1 && start(piece) + info.pieces[piece] <= end) {
                        throw new IOException("The connection closed before the end");
                    }
                    // With no known end, the close of the stream is taken as the end of the file.
                    return true;
                }
                file.write(buffer, 0, count);
                // Counted after the write, so a stored count never covers bytes that were not
                // written.
                progressed(piece, count);
            }
            return false;
        }
    }

    private boolean running() {
        synchronized (info) {
            // True only while the state is PAUSED and this object is still the map's entry; pause,
            // delete and a new submit each make one of these false.
            return info.state == State.PAUSED && service.tasks.get(info.name) == this;
        }
    }

    /**
     * Counts the bytes, and tells the listeners when the percent or the speed (each second)
     * changes; 100 is told only once the file is whole.
     */
    private void progressed(int piece, int count) {
        boolean report = false;
        synchronized (info) {
            info.pieces[piece] += count;
            info.downloaded += count;
            speedBytes += count;
            long now = SystemClock.elapsedRealtime();
            // Speed is taken over windows of at least a second: for example, 300000 bytes in 1500
            // ms gives 200000 bytes per second as the argument below.
            if (now - speedStart >= 1000) {
                info.speed = t.P(speedBytes * 1000 / (now - speedStart)) + "/s";
                speedStart = now;
                speedBytes = 0;
                report = true;
            }
            // For example, 512 of 1024 bytes gives 50; an unknown total gives 0.
            int progress = info.total > 0 ? (int) (info.downloaded * 100 / info.total) : 0;
            // At most 99 is reported here; run sets 100 when it finishes.
            if (progress != info.progress && progress < 100) {
                info.progress = progress;
                report = true;
            }
            if (report) {
                // The row is written only when something is reported, at most once per percent
                // step or second rather than at every buffer.
                DownloadDatabase.instance.update(info);
            }
        }
        if (report) {
            service.notify(this, ListenerHandler.PROGRESS);
        }
    }

    private long start(int piece) {
        // total is multiplied before dividing, and the remainders go to later ranges: 1000 bytes
        // in 3 ranges start at 0, 333 and 666.
        return info.total * piece / info.pieces.length;
    }

    /**
     * The piece's last byte, -1 while the length is unknown.
     */
    private long end(int piece) {
        // Range 0 of 3 over 1000 bytes ends at 332 and range 2 at 999, so the ranges touch without
        // overlapping.
        return info.total > 0 ? info.total * (piece + 1) / info.pieces.length - 1 : -1;
    }

    private void check(DownloadConnection connection) throws IOException {
        // Anything below 400 passes, including 200 to a ranged request, which readPiece checks
        // itself.
        if (connection.getResponseCode() >= 400) {
            throw new HttpException(connection.getResponseCode());
        }
    }

    /**
     * Carries the status code so that run can store it as errorCode.
     */
    static class HttpException extends IOException {
        final int code;

        HttpException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
