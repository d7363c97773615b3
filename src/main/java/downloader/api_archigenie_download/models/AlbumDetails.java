/*
 * A model class with no fields or methods; instances carry no data.
 */
package downloader.api_archigenie_download.models;

public class AlbumDetails {
}
