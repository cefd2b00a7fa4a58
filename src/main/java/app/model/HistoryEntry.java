/*
 * Serializable record of one visited URL with an id and a position, plus one static list shared by
 * all callers.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryEntry implements Serializable {
    /**
     * This list is static, so every part of the app that touches it sees the same entries.
     */
    public static List<HistoryEntry> all = new ArrayList<>();

    public int id;
    public String url;
    public int position;

    public HistoryEntry(int _id, String _url, int _pos) {
        position = _pos;
        url = _url;
        id = _id;
    }
}
