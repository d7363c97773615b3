/*
 * Carries the results of one GalleryLoader run to the UI thread. When run, it stores the
 * all-photos album in MediaController's static field and then posts notification 2 with the
 * loader's guid, both album lists and both camera album ids. MediaController.broadcastNewPhotos
 * sends the same notification, but with a delay.
 */
package com.calvivia.videodownloader.model;

import com.calvivia.videodownloader.utils.NotificationCenter;

import java.util.ArrayList;

 class AlbumsNotification implements Runnable {
    final ArrayList albumsSorted;
    final GalleryLoader loader;
    final AlbumEntry allPhotosAlbum;

    final Integer cameraAlbumId;

    final Integer cameraAlbumVideoId;

    final ArrayList videoAlbumsSorted;

    AlbumsNotification(GalleryLoader loader, AlbumEntry allPhotosAlbum, ArrayList albumsSorted, Integer cameraAlbumId, ArrayList videoAlbumsSorted, Integer cameraAlbumVideoId) {
     this.loader = loader;
        this.allPhotosAlbum = allPhotosAlbum;
        this.albumsSorted = albumsSorted;
        this.cameraAlbumId = cameraAlbumId;
        this.videoAlbumsSorted = videoAlbumsSorted;
        this.cameraAlbumVideoId = cameraAlbumVideoId;
    }

    public void run() {
        MediaController.allPhotosAlbumEntry = this.allPhotosAlbum;
        NotificationCenter.getInstance().postNotificationName(2, this.loader.guid, this.albumsSorted, this.cameraAlbumId, this.videoAlbumsSorted, this.cameraAlbumVideoId);
    }
}
