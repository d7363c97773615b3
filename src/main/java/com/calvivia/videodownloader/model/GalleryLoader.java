/*
 * Reads images, then videos, from MediaStore off the UI thread and groups the rows into albums by
 * bucket. Both passes share one mime-type filter, and both read columns by position from
 * MediaController's projections. The finished lists and camera ids are passed to
 * AlbumsNotification on the UI thread.
 */
package com.calvivia.videodownloader.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

final   class GalleryLoader implements Runnable {
    /**
     * If null or empty, no filter applies; otherwise each entry binds to one "?" placeholder.
     */
    final String[] filterMimeType;
    final int guid;

    GalleryLoader(String[] filterMimeType, int guid) {
        this.filterMimeType = filterMimeType;
        this.guid = guid;
    }

    /**
     * Pass 0 reads images, pass 1 videos, newest first. Each pass builds its all-items album at
     * index 0, the camera album (if any) next, then one album per bucket.
     */
    public void run() {
        // The trailing slash makes the prefix test match only files inside "Camera", not a sibling
        // folder such as "CameraRoll".
        String cameraFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera/";
        String selection = null;
        if (filterMimeType != null && filterMimeType.length > 0) {
            // {"image/jpeg","image/png"} gives "mime_type IN (?,?)". The same selection also
            // applies to the video pass, so an image-only filter leaves the video lists empty.
            selection = "mime_type IN (" + TextUtils.join(",", Collections.nCopies(filterMimeType.length, "?")) + ")";
        }
        ArrayList<AlbumEntry> albumsSorted = new ArrayList<>();
        ArrayList<AlbumEntry> videoAlbumsSorted = new ArrayList<>();
        AlbumEntry allPhotosAlbum = null;
        Integer cameraAlbumId = null;
        Integer cameraAlbumVideoId = null;
        for (int pass = 0; pass < 2; pass++) {
            boolean isVideo = pass == 1;
            String[] projection = isVideo ? MediaController.projectionVideo : MediaController.projectionPhotos;
            Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ArrayList<AlbumEntry> sorted = isVideo ? videoAlbumsSorted : albumsSorted;
            HashMap<Integer, AlbumEntry> albums = new HashMap<>();
            AlbumEntry allAlbum = null;
            Integer cameraId = null;
            Cursor cursor = null;
            try {
                // Columns by position, in the projection's order.
                cursor = Utils.applicationContext.getContentResolver().query(uri, projection, selection,
                        selection == null ? null : filterMimeType, projection[4] + " DESC");
                // If the query returns null, the loop is skipped and that pass's lists stay empty.
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(3);
                    if (TextUtils.isEmpty(path)) {
                        continue;
                    }
                    int bucketId = cursor.getInt(1);
                    long date = cursor.getLong(4);
                    // date_modified is in seconds, datetaken in milliseconds.
                    if (projection[4].equals("date_modified")) {
                        date *= 1000;
                    }
                    // Column 5 is orientation for photos and duration in milliseconds for videos.
                    // The duration is cut to seconds (95000 ms gives 95) and PhotoEntry stores it
                    // as duration.
                    PhotoEntry entry = new PhotoEntry(bucketId, cursor.getInt(0), date, path,
                            isVideo ? (int) (cursor.getLong(5) / 1000) : cursor.getInt(5), isVideo);
                    if (isVideo) {
                        entry.name = cursor.getString(6);
                        entry.size = cursor.getLong(7);
                        entry.title = cursor.getString(8);
                        entry.description = cursor.getString(9);
                    }
                    // Rows arrive newest first, so the first row seen becomes the cover of the
                    // all-items album.
                    if (allAlbum == null) {
                        allAlbum = new AlbumEntry(0, Utils.applicationContext.getString(isVideo ? R.string.album_videos : R.string.album_photos), entry);
                        sorted.add(0, allAlbum);
                    }
                    allAlbum.addPhoto(entry);
                    AlbumEntry album = albums.get(bucketId);
                    if (album == null) {
                        album = new AlbumEntry(bucketId, cursor.getString(2), entry);
                        albums.put(bucketId, album);
                        // The all-items album already sits at index 0, so index 1 always exists.
                        // Only the first bucket whose newest path lies under the camera folder
                        // takes it.
                        if (cameraId == null && path.startsWith(cameraFolder)) {
                            cameraId = bucketId;
                            sorted.add(1, album);
                        } else {
                            // Other buckets are appended in the order of their newest item.
                            sorted.add(album);
                        }
                    }
                    album.addPhoto(entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The all-videos album is not kept on its own; it exists only at index 0 of
            // videoAlbumsSorted.
            if (isVideo) {
                cameraAlbumVideoId = cameraId;
            } else {
                allPhotosAlbum = allAlbum;
                cameraAlbumId = cameraId;
            }
        }
        Utils.runOnUIThread(new AlbumsNotification(this, allPhotosAlbum, albumsSorted, cameraAlbumId, videoAlbumsSorted, cameraAlbumVideoId));
    }
}
