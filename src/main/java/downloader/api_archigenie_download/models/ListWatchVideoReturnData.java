/*
 * Pairs a list of watch videos with a cursor. header starts as fixed text, but it is public and
 * can be reassigned.
 */
package downloader.api_archigenie_download.models;

import java.util.ArrayList;

public class ListWatchVideoReturnData {
    public String header = "Top videos for you";
    public ArrayList<WatchVideoData> videos;
    public String cursor;

    public ListWatchVideoReturnData(ArrayList<WatchVideoData> videos, String cursor) {
        this.videos = videos;
        this.cursor = cursor;
    }
}
