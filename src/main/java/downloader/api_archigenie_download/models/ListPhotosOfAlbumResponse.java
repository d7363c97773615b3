/*
 * Pairs a list of photos with setParam, a string whose name matches the set field of
 * FullsizePhotoParams and PageletViewerParams. Neither value is checked or copied.
 */
package downloader.api_archigenie_download.models;

import java.util.List;

public class ListPhotosOfAlbumResponse {
    private List<PhotoDetailsData> photos;
    private String setParam;

    public ListPhotosOfAlbumResponse(List<PhotoDetailsData> photos, String setParam) {
        this.photos = photos;
        this.setParam = setParam;
    }

    public List<PhotoDetailsData> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoDetailsData> photos) {
        this.photos = photos;
    }

    public String getSetParam() {
        return setParam;
    }

    public void setSetParam(String setParam) {
        this.setParam = setParam;
    }
}
