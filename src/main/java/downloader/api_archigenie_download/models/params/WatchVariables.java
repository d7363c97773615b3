/*
 * Mutable holder for a count, section ID and cursor, all set by one constructor.
 */
package downloader.api_archigenie_download.models.params;

public class WatchVariables {
    public String sectionID, cursor;
    /**
     * The initializer of 6 never survives, since the only constructor overwrites count.
     */
    public int count = 6;

    public WatchVariables(int count, String sectionID, String cursor) {
        this.count = count;
        this.sectionID = sectionID;
        this.cursor = cursor;
    }


}
