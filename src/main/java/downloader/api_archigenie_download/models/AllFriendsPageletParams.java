/*
 * Holds the request parameters for one page of a profile's friends list: the profile id, a
 * collection token, a cursor and a pagelet token. sk and tab_key are fixed to "friends" by their
 * initialisers and have no accessors, while the four variable fields each have a getter and
 * setter.
 */
package downloader.api_archigenie_download.models;

public class AllFriendsPageletParams {
    public String profile_id;
    public String sk = "friends";
    public String tab_key = "friends";
    public String collection_token;
    public String cursor;
    public String pagelet_token;

    /**
     * Argument order puts profile_id first, unlike the photo and video params classes, which take
     * collection_token first, so positional calls must follow this order.
     */
    public AllFriendsPageletParams(String profile_id, String collection_token, String cursor, String pagelet_token) {
        this.profile_id = profile_id;
        this.collection_token = collection_token;
        this.cursor = cursor;
        this.pagelet_token = pagelet_token;
    }

    public String getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(String profile_id) {
        this.profile_id = profile_id;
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

    public String getPagelet_token() {
        return pagelet_token;
    }

    public void setPagelet_token(String pagelet_token) {
        this.pagelet_token = pagelet_token;
    }
}
