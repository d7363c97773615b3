/*
 * Holds the request parameters for one page of a profile's photos. It has the same shape as the
 * friends params, but sk and tab_key are fixed to "photos" and get no accessors.
 */
package downloader.api_archigenie_download.models;

public class AllPhotoPagetletParams {
    public String profile_id;    //id of user
    public String sk = "photos";   // keyword photos
    public String tab_key = "photos";  // keyword photos
    public String collection_token;
    public String cursor;
    public String pagelet_token;

    /**
     * Argument order is collection_token, cursor, profile_id, pagelet_token, which differs from
     * the friends params constructor. All four are Strings, so swapped arguments still compile.
     */
    public AllPhotoPagetletParams(String collection_token, String cursor, String profile_id, String pagelet_token) {
        this.collection_token = collection_token;
        this.cursor = cursor;
        this.profile_id = profile_id;
        this.pagelet_token = pagelet_token;
    }

    public String getCollection_token() {
        return collection_token;
    }

    public void setCollection_token(String collection_token) {
        this.collection_token = collection_token;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
    }

    public String getPagelet_token() {
        return pagelet_token;
    }

    public void setPagelet_token(String pagelet_token) {
        this.pagelet_token = pagelet_token;
    }
}
