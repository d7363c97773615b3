/*
 * Declares an empty type with no fields or methods.
 */
package downloader.api_archigenie_download.models;

public class ListPlaylistOfPageResponse {
}
