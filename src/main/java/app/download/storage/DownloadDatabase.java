/*
 * Stores one row per task in an SQLite table keyed by the unique task name, and turns rows back
 * into DownloadInfo objects. The static instance must be set before any task runs, because the
 * service and the tasks call it directly. Every call asks the helper for the writable database.
 * The ranges array is kept as comma-separated text and the state as its enum name.
 */
package app.download.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import core.download.task.DownloadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the tasks, so they are listed again after a restart. The connection stays open: the
 * download threads share it.
 */
public class DownloadDatabase extends SQLiteOpenHelper {
    public static DownloadDatabase instance;

    public DownloadDatabase(Context context) {
        // Version 1 of a database file named downloads, with no cursor factory.
        super(context, "downloads", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id keeps insertion order for listing; name is UNIQUE, so a task cannot get a second row.
        db.execSQL("CREATE TABLE tasks(id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, url TEXT, path TEXT,"
                + " tag TEXT, kind INTEGER, thread_count INTEGER, retry_count INTEGER, retry_delay INTEGER,"
                + " downloaded INTEGER, total INTEGER, error_code INTEGER, state TEXT, pieces TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a new task and gives it its id.
     */
    public void insert(DownloadInfo task) {
        // insertOrThrow throws SQLException when the insert fails, for example on a name already
        // stored, instead of returning -1.
        task.id = getWritableDatabase().insertOrThrow("tasks", null, values(task));
    }

    public void update(DownloadInfo task) {
        // Matches by name rather than id, so it works the same for new infos and loaded ones; an
        // info with no row changes nothing.
        getWritableDatabase().update("tasks", values(task), "name = ?", new String[]{task.name});
    }

    public void delete(String name) {
        getWritableDatabase().delete("tasks", "name = ?", new String[]{name});
    }

    /**
     * The stored task of that name, or null.
     */
    public DownloadInfo get(String name) {
        List<DownloadInfo> tasks = query("name = ?", new String[]{name});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public List<DownloadInfo> getAll() {
        return query(null, null);
    }

    private List<DownloadInfo> query(String selection, String[] args) {
        List<DownloadInfo> tasks = new ArrayList<>();
        // Ordered by id, oldest first; try-with-resources closes the cursor.
        try (Cursor cursor = getWritableDatabase().query("tasks", null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                DownloadInfo task = new DownloadInfo();
                task.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                task.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                task.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                task.file = new File(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                task.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                task.kind = cursor.getInt(cursor.getColumnIndexOrThrow("kind"));
                task.threadCount = cursor.getInt(cursor.getColumnIndexOrThrow("thread_count"));
                task.retryCount = cursor.getInt(cursor.getColumnIndexOrThrow("retry_count"));
                task.retryDelay = cursor.getLong(cursor.getColumnIndexOrThrow("retry_delay"));
                task.downloaded = cursor.getLong(cursor.getColumnIndexOrThrow("downloaded"));
                task.total = cursor.getLong(cursor.getColumnIndexOrThrow("total"));
                task.errorCode = cursor.getInt(cursor.getColumnIndexOrThrow("error_code"));
                // valueOf throws IllegalArgumentException for a stored name that is not a State
                // constant.
                task.state = DownloadInfo.State.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("state")));
                // For example, 120,0,35 becomes {120, 0, 35}; NULL leaves pieces null, so the task
                // asks for the length again.
                String pieces = cursor.getString(cursor.getColumnIndexOrThrow("pieces"));
                if (pieces != null) {
                    String[] parts = pieces.split(",");
                    task.pieces = new long[parts.length];
                    for (int i = 0; i < parts.length; i++) {
                        task.pieces[i] = Long.parseLong(parts[i]);
                    }
                }
                // Progress is not stored but worked out again, so 250 of 1000 gives 25; with total
                // 0 it is left as it is.
                if (task.total > 0) {
                    task.progress = (int) (task.downloaded * 100 / task.total);
                }
                tasks.add(task);
            }
        }
        return tasks;
    }

    private ContentValues values(DownloadInfo task) {
        ContentValues values = new ContentValues();
        values.put("name", task.name);
        values.put("url", task.url);
        // Stored as the text of getPath and read back as a File.
        values.put("path", task.getPath());
        values.put("tag", task.tag);
        values.put("kind", task.kind);
        values.put("thread_count", task.threadCount);
        values.put("retry_count", task.retryCount);
        values.put("retry_delay", task.retryDelay);
        values.put("downloaded", task.downloaded);
        values.put("total", task.total);
        values.put("error_code", task.errorCode);
        values.put("state", task.state.name());
        if (task.pieces != null) {
            StringBuilder pieces = new StringBuilder();
            for (long done : task.pieces) {
                // Commas go only between values, so {120, 0, 35} becomes 120,0,35.
                pieces.append(pieces.length() == 0 ? "" : ",").append(done);
            }
            values.put("pieces", pieces.toString());
        } else {
            // NULL while the length has not yet been asked for.
            values.putNull("pieces");
        }
        return values;
    }
}
