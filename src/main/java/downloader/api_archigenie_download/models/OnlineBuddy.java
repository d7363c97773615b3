/*
 * Holds an id with public p, vc and lat values, which match the Friend fields of the same names
 * and types.
 */
package downloader.api_archigenie_download.models;

public class OnlineBuddy {
    public String id;
    public int p;
    public int vc;
    public long lat;
}
