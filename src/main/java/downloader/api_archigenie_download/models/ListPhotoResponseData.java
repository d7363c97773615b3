/*
 * Holds the result of one photo-list page: the photos plus a collection token, pagelet token and
 * cursor. These strings mirror the AllPhotoPagetletParams fields of the same names.
 */
package downloader.api_archigenie_download.models;

import java.util.List;

public class ListPhotoResponseData {
    private String collectionToken;
    private String pageletToken;
    private String cursor;
    private List<PhotoDetailsData> photos;

    /**
     * The order here is collection token, pagelet token, cursor, photos, while
     * AllPhotoPagetletParams takes collection token, cursor, profile id, pagelet token, so values
     * copied between them must be placed by name.
     */
    public ListPhotoResponseData(String collectionToken, String pageletToken, String cursor, List<PhotoDetailsData> photos) {
        this.collectionToken = collectionToken;
        this.pageletToken = pageletToken;
        this.cursor = cursor;
        this.photos = photos;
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

    public List<PhotoDetailsData> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PhotoDetailsData> photos) {
        this.photos = photos;
    }
}
