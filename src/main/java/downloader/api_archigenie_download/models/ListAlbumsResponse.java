/*
 * Pairs a list of album details with a moreUrl string. Both are stored as given, with no copying
 * and no null check.
 */
package downloader.api_archigenie_download.models;

import java.util.List;

public class ListAlbumsResponse {

    private List<AlbumDetails> albums;
    private String moreUrl;

    public ListAlbumsResponse(List<AlbumDetails> albums, String moreUrl) {
        this.albums = albums;
        this.moreUrl = moreUrl;
    }

    public List<AlbumDetails> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumDetails> albums) {
        this.albums = albums;
    }

    public String getMoreUrl() {
        return moreUrl;
    }

    public void setMoreUrl(String moreUrl) {
        this.moreUrl = moreUrl;
    }
}
