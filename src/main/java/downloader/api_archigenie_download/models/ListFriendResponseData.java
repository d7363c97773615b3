/*
 * Holds the result of one friends-list page: the friends plus a collection token, pagelet token
 * and cursor. These three strings mirror the AllFriendsPageletParams fields of the same names.
 */
package downloader.api_archigenie_download.models;

import java.util.List;

public class ListFriendResponseData {
    private String collectionToken;
    private String pageletToken;
    private String cursor;
    private List<Friend> friends;

    /**
     * The order here is collection token, pagelet token, cursor, friends, while the
     * AllFriendsPageletParams constructor takes cursor before pagelet token, so values copied
     * between them must be placed by name.
     */
    public ListFriendResponseData(String collectionToken, String pageletToken, String cursor, List<Friend> friends) {
        this.collectionToken = collectionToken;
        this.pageletToken = pageletToken;
        this.cursor = cursor;
        this.friends = friends;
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

    public List<Friend> getFriends() {
        return friends;
    }

    public void setFriends(List<Friend> friends) {
        this.friends = friends;
    }
}
