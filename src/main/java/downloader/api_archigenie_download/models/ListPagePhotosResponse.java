/*
 * Pairs a batch of photo details with a string named albumCusorLink, spelled that way in the field
 * and in both accessors.
 */
package downloader.api_archigenie_download.models;

import java.util.ArrayList;

public class ListPagePhotosResponse {
    /**
     * Typed as ArrayList, not List, so both the constructor and the setter need an ArrayList.
     */
    ArrayList<PhotoDetailsData> photos;
    String albumCusorLink;

    public ListPagePhotosResponse(ArrayList<PhotoDetailsData> photos, String albumCusorLink) {
        this.photos = photos;
        this.albumCusorLink = albumCusorLink;
    }

    public ArrayList<PhotoDetailsData> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoDetailsData> photos) {
        this.photos = photos;
    }

    public String getAlbumCusorLink() {
        return albumCusorLink;
    }

    public void setAlbumCusorLink(String albumCusorLink) {
        this.albumCusorLink = albumCusorLink;
    }
}
