/*
 * Holds the result of one video-list page: the videos plus a collection token, pagelet token and
 * cursor. These strings mirror the AllVideoPageletParams fields of the same names.
 */
package downloader.api_archigenie_download.models;

import java.util.List;

public class ListVideoResponseData {
    private String collectionToken;
    private String pageletToken;
    private String cursor;
    private List<VideoDetailsData> videos;

    /**
     * The order here is collection token, pagelet token, cursor, videos, while
     * AllVideoPageletParams takes collection token, cursor, profile id, pagelet token, so values
     * copied between them must be placed by name.
     */
    public ListVideoResponseData(String collectionToken, String pageletToken, String cursor, List<VideoDetailsData> videos) {
        this.collectionToken = collectionToken;
        this.pageletToken = pageletToken;
        this.cursor = cursor;
        this.videos = videos;
    }

    public String getCollectionToken() {
        return collectionToken;
    }

    public void setCollectionToken(String collectionToken) {
        this.collectionToken = collectionToken;
    }

    public String getPageletToken() {
        return pageletToken;
    }

    public void setPageletToken(String pageletToken) {
        this.pageletToken = pageletToken;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public List<VideoDetailsData> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoDetailsData> videos) {
        this.videos = videos;
    }
}
