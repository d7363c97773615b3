/*
 * Holds one lazily created OkHttpClient for the process. The method is synchronized, so concurrent
 * first callers still share one client and its connection pool.
 */
package downloader.api_archigenie_download;

import okhttp3.OkHttpClient;

public class FacebookPhotoDownloader {

    private static OkHttpClient httpClient;

    /**
     * The one client shared by every call, built on first use. Callers pass null: no cookie is sent.
     */
    public static synchronized OkHttpClient getHttpClient(String cookie) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
