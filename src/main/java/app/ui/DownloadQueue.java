/*
 * One static list of queued items that every caller shares.
 */
package app.ui;

import java.util.ArrayList;

public class DownloadQueue {

    public static ArrayList<QueueItem> items = new ArrayList<>();
}
