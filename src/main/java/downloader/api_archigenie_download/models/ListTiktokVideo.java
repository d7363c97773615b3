/*
 * Bundles a list of video details with last_cursor and has_next paging values.
 */
package downloader.api_archigenie_download.models;

import java.util.List;

public class ListTiktokVideo {
    public long last_cursor;
    public int has_next;
    public List<TiktokVideoDetail> videos;
}
