/*
 * Pairs one batch of video details with the cursor string returned alongside it.
 */
package downloader.api_archigenie_download.models;

import java.util.ArrayList;
import java.util.List;

public class AllVideoOfPageReturnedData {
    List<VideoDetailsData> videos;
    String cursor;

    public AllVideoOfPageReturnedData(List<VideoDetailsData> videos, String cursor) {
        this.videos = videos;
        this.cursor = cursor;
    }

    public List<VideoDetailsData> getVideos() {
        return videos;
    }

    /**
     * The setter takes an ArrayList, while the constructor and getter use List, so any other List
     * type can only be stored through the constructor.
     */
    public void setVideos(ArrayList<VideoDetailsData> videos) {
        this.videos = videos;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }
}
