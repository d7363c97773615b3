package com.calvivia.videodownloader.model;

/**
 * Carries the mime filter and request guid for one gallery load.
 */
final   class GalleryLoader implements Runnable {
    final String[] filterMimeType;
    final int guid;

    GalleryLoader(String[] filterMimeType, int guid) {
        this.filterMimeType = filterMimeType;
        this.guid = guid;
    }

    public void run() {
    }
}
