/*
 * Serializable group of history entries under one id and title.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryGroup implements Serializable {

    public int id;
    public String title;
    public List<HistoryEntry> entries = new ArrayList<>();

    public HistoryGroup(int firstId, String firstTitle, List<HistoryEntry> _entries){
        id = firstId;
        title = firstTitle;
        // The caller's list is stored by reference, so later changes to it show up in the group.
        entries = _entries ;
    }

}
