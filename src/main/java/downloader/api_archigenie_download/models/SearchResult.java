/*
 * Holds only the SEARCH_TYPE enum, whose one value is VIDEO.
 */
package downloader.api_archigenie_download.models;

public class SearchResult {

    public enum SEARCH_TYPE {
        VIDEO
    }
}
