/*
 * Keeps the browser's tabs in a SQLite table, with a DownloadInfo object carrying each row in and
 * out, and creates an empty history table alongside it. Every tab method opens the helper's
 * database, runs one insert, update, query or delete, and closes the connection before it returns.
 * The reset methods delete one kind of tab and then call the matching add method, which opens its
 * own connection after the first one is closed.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class TabDatabase extends SQLiteOpenHelper {
    public TabDatabase(Context context) {
        super(context,"All downloader", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tabs(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "image TEXT," +
                "is_private INTEGER, " +
                "last_url TEXT)");
        db.execSQL("CREATE TABLE history(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "history_title TEXT," +
                "history_URL " +
                "TEXT)");
        // Seeds one non-private home tab so the first read after install returns a row; it writes
        // through the db passed in, and image and last_url hold the four-letter text "null" rather
        // than SQL NULL.
        ContentValues values = new ContentValues();
        values.put("title", "Home page");
        values.put("image", "null");
        values.put("is_private", 0);
        values.put("last_url", "null");
        db.insert("tabs", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addHomeTab() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", "Home page");
        values.put("image", "null");
        values.put("is_private", 0);
        values.put("last_url", "null");


        // Inserting Row
        db.insert("tabs", null, values);
        db.close(); // Closing database connection
    }

    public void addPrivateHomeTab() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", "Home page");
        values.put("image", "null");
        values.put("is_private", 1);
        values.put("last_url", "null");

        db.insert("tabs", null, values);
        db.close();
    }

    public void updateTab(DownloadInfo tabInfo) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // DownloadInfo fields are reused as tab columns: url becomes title, path becomes image,
        // resumable becomes is_private and tag becomes last_url.
        values.put("title", tabInfo.url);
        values.put("image", tabInfo.path);
        values.put("is_private", tabInfo.resumable);
        values.put("last_url", tabInfo.tag);


        // Only the row whose id equals tabInfo.id changes; an id with no matching row changes
        // nothing.
        db.update("tabs", values, "id = " + tabInfo.id, null);
        db.close(); // Closing database connection
    }

    public List<DownloadInfo> getTabs() {
        SQLiteDatabase db = this.getReadableDatabase();
        List<DownloadInfo> tabsList = new ArrayList<>();
        // All rows and columns are read with no ordering given, so the list follows whatever order
        // SQLite returns.
        Cursor cursor = db.query("tabs", null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    String userIdString = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String userAccessToken = cursor.getString(cursor.getColumnIndexOrThrow("last_url"));
                    String userPic = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                    // is_private is stored as 0 or 1; any non-zero value reads back as private.
                    boolean isPrivate = cursor.getInt(cursor.getColumnIndexOrThrow("is_private")) != 0;
                    // Constructor arguments go in the order id, title, last_url, image, private
                    // flag, which differs from the column order used in updateTab.
                    DownloadInfo downloadInfo = new DownloadInfo( id,userIdString, userAccessToken, userPic, isPrivate);
                    tabsList.add(downloadInfo);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        db.close();


        // An empty table gives an empty list, not null.
        return tabsList;
    }

    public void removeTab(DownloadInfo tabInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tabs", "id = " + tabInfo.id, null);
        db.close();
    }

    // Puts the normal tabs back as a fresh install has them: every non-private tab is deleted and
    // one home tab is added, so the reload that follows has a tab to select.
    public void resetTabs() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The flag is bound as the string argument "0", so only rows marked non-private are
        // removed.
        db.delete("tabs", "is_private = ?", new String[]{"0"});
        db.close();
        addHomeTab();
    }

    // The same for the private tabs, which are replaced by one private home tab.
    public void resetPrivateTabs() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("tabs", "is_private = ?", new String[]{"1"});
        db.close();
        addPrivateHomeTab();
    }

}
