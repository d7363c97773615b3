/*
 * Callback contract reporting bytes written, total length and whether finished.
 */
package downloader.api_archigenie_download;

public interface ProgressListener {

    void update(long bytesWritten, long contentLength, boolean done);


}
