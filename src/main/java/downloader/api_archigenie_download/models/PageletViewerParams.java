/*
 * Holds request parameters: a cursor, fetch size and set string that callers can change, plus end,
 * is_from_groups and tagSuggestionMode, which are fixed by their initialisers and have no
 * accessors.
 */
package downloader.api_archigenie_download.models;

public class PageletViewerParams {

    private String cursor;
    private int fetchSize;
    private String set;
    /**
     * This value is the same for every instance and cannot be changed from outside, since it has
     * no setter.
     */
    private String end = "10210500619577094";
    private boolean is_from_groups = false;
    private String tagSuggestionMode = "everyone";

    public PageletViewerParams(String cursor, int fetchSize, String set) {
        this.cursor = cursor;
        this.fetchSize = fetchSize;
        this.set = set;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public void setFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public String getSet() {
        return set;
    }

    public void setSet(String set) {
        this.set = set;
    }
}
