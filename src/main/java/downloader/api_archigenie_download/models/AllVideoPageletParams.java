/*
 * Holds the request parameters for one page of a profile's videos. Unlike the friends and photo
 * params, tab_key is "videos_of" rather than matching sk, and it has a getter and setter so it can
 * be changed. A disablepager flag defaults to false.
 */
package downloader.api_archigenie_download.models;

public class AllVideoPageletParams {
    public String pagelet_token;
    public String profile_id;    //id of user
    public String sk = "videos";
    public String tab_key = "videos_of";
    public String collection_token;
    public String cursor;
    public boolean disablepager = false;

    /**
     * Same argument order as the photo params: collection_token, cursor, profile_id,
     * pagelet_token.
     */
    public AllVideoPageletParams(String collection_token, String cursor, String profile_id, String pagelet_token) {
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

    public String getTab_key() {
        return tab_key;
    }

    public void setTab_key(String tab_key) {
        this.tab_key = tab_key;
    }
}
