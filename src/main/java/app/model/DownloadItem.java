/*
 * Describes a serializable download: title, source URL, size, destination path and a list of
 * parts, each part with its index, file and amount downloaded so far.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadItem implements Serializable {

    public String title;
    public String url;
    public int size;
    public ArrayList<Part> parts = new ArrayList<>();
    public String path;

    public DownloadItem(String _title, String contentUrl, int _size, ArrayList<Part> _parts, String _path) {
        title = _title;
        url = contentUrl;
        size = _size;
        // The caller's list replaces the default empty one, so passing null leaves parts null.
        parts = _parts;
        path = _path;
    }

    /**
     * Also Serializable, because the whole item, including its parts list, is serialized together.
     */
    public static class Part implements Serializable {
        public int index;
        public String file;
        public long downloaded = 0L;

        public Part(int _index, int _size, String _file, long _downloaded) {
            index = _index;
            file = _file;
            downloaded = _downloaded;

        }
    }


}
