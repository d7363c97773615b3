/*
 * Mutable holder for four strings; the constructor stores each argument in its public field
 * unchanged, with no checks, so nulls pass through.
 */
package downloader.api_archigenie_download.models.params;

public class PageVideoParams {
    public String last_fbid, page, playlist, cursor;
    public PageVideoParams(String last_fbid, String page, String playlist, String cursor) {
        this.last_fbid = last_fbid;
        this.page = page;
        this.playlist = playlist;
        this.cursor = cursor;
    }
}
