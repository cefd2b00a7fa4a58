/*
 * Plain holder for a download's id, source URL, tag, local path and whether it can be resumed.
 */
package app.model;

public class DownloadInfo {

    public int id;

    public String url;

    public String tag;

    public String path;

    public boolean resumable;

    public DownloadInfo(int _id, String _url, String _tag, String _path, boolean _resumable) {

        id = _id;

        url = _url;

        tag = _tag;

        path = _path;

        resumable = _resumable;

    }

}
