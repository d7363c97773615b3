/*
 * Groups a pagelet token, a collection token and a rev string into one value that the constructor
 * sets and the setters can change.
 */
package downloader.api_archigenie_download.models;

public class TokenInfo {
    private String pageletToken;
    private String collectionToken;

    private String rev;

    /**
     * The collection token comes first and the pagelet token second, the reverse of the field
     * order, so callers must pass them in that order.
     */
    public TokenInfo(String collectionToken, String pageletToken, String rev) {
        this.pageletToken = pageletToken;
        this.collectionToken = collectionToken;
        this.rev = rev;
    }

    public String getPageletToken() {
        return pageletToken;
    }

    public void setPageletToken(String pageletToken) {
        this.pageletToken = pageletToken;
    }

    public String getCollectionToken() {
        return collectionToken;
    }

    public void setCollectionToken(String collectionToken) {
        this.collectionToken = collectionToken;
    }

    public String getRev() {
        return rev;
    }

    public void setRev(String rev) {
        this.rev = rev;
    }
}
