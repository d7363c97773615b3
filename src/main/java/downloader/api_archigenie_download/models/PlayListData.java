/*
 * Describes one playlist by name and id, the id of the page it belongs to, and a list of preview
 * videos. The fields are package-private and stored as given.
 */
package downloader.api_archigenie_download.models;

import java.util.List;

public class PlayListData {
    String playlistName, playlistId, pageID;
    List<VideoDetailsData> listPreviewVideos;

    /**
     * The video list comes first, then three Strings in the order playlist name, playlist id, page
     * id. Because all three are Strings, swapped arguments still compile.
     */
    public PlayListData(List<VideoDetailsData> listPreviewVideos, String playlistName, String playlistId, String pageID) {
        this.listPreviewVideos = listPreviewVideos;
        this.playlistName = playlistName;
        this.playlistId = playlistId;
        this.pageID = pageID;
    }

    public List<VideoDetailsData> getListPreviewVideos() {
        return listPreviewVideos;
    }

    public void setListPreviewVideos(List<VideoDetailsData> listPreviewVideos) {
        this.listPreviewVideos = listPreviewVideos;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPageID() {
        return pageID;
    }

    public void setPageID(String pageID) {
        this.pageID = pageID;
    }
}
