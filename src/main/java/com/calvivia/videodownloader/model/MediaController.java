/*
 * Holds the shared media state and the entry points for the gallery. The projection arrays fix the
 * column order that GalleryLoader reads by index. loadGalleryPhotosAlbums starts a GalleryLoader,
 * and broadcastNewPhotos re-sends the same notification 2 after a delay. A lazily made singleton
 * plays audio files and hands out observer tags.
 */
package com.calvivia.videodownloader.model;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;

import com.calvivia.videodownloader.utils.NotificationCenter;
import com.calvivia.videodownloader.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MediaController {
    public  static AlbumEntry allPhotosAlbumEntry;
    private static volatile MediaController Instance;
    public static final String[] projectionAudio;
    public static final String[] projectionPhotos;
    public static final String[] projectionVideo;
    public  static   Runnable broadcastPhotosRunnable;
    private MediaPlayer audioPlayer = null;
    private AudioTrack audioTrackPlayer = null;
    private int lastTag = 0;

    static {
        // Index 4 holds the date and index 5 the orientation. On SDK above 29, date_modified
        // (seconds) replaces datetaken (milliseconds), which GalleryLoader scales.
        projectionPhotos = new String[]{"_id", "bucket_id", "bucket_display_name", "_data", Build.VERSION.SDK_INT > 29 ? "date_modified" : "datetaken", "orientation"};
        projectionVideo = new String[]{"_id", "bucket_id", "bucket_display_name", "_data", Build.VERSION.SDK_INT > 29 ? "date_modified" : "datetaken", "duration", "_display_name", "_size", "title", "description"};
        // Up to SDK 29, audio is dated by date_added; above it, by date_modified.
        projectionAudio = new String[]{"_id", "bucket_id", "bucket_display_name", "_data", Build.VERSION.SDK_INT <= 29 ? "date_added" : "date_modified", "duration", "_display_name", "_size"};

    }

    public static void broadcastNewPhotos(final int guid, final ArrayList albumsSorted, final Integer cameraAlbum, final ArrayList videoAlbumsSorted, final Integer cameraAlbumVideo, final AlbumEntry allPhotosAlbum, int delay) {
        // Cancelling the pending broadcast means only the last call within the delay posts. With a
        // delay of 500, two calls 100 ms apart deliver only the second.
        if (broadcastPhotosRunnable != null) {
            Utils.cancelRunOnUIThread(broadcastPhotosRunnable);
        }
        broadcastPhotosRunnable = new Runnable() {
            public void run() {
                // Cleared first, so a later call does not try to cancel a runnable that has
                // already run.
                broadcastPhotosRunnable = null;
                allPhotosAlbumEntry = allPhotosAlbum;
                NotificationCenter.getInstance().postNotificationName(2, guid, albumsSorted, cameraAlbum, videoAlbumsSorted, cameraAlbumVideo);

            }
        };
        Utils.runOnUIThread(broadcastPhotosRunnable, delay);
    }

    /**
     * Double-checked locking: the volatile read skips the lock once Instance is set.
     */
    public static MediaController getInstance() {
        MediaController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MediaController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    localInstance = new MediaController();
                    Instance = localInstance;
                }
            }
        }
        return localInstance;
    }
    public static void loadGalleryPhotosAlbums(final int guid, final String[] filterMimeType) {
        Thread thread = new Thread(new GalleryLoader(filterMimeType, guid));
        // Loading yields to the UI thread.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }


    /**
     * Each call creates its own player, so earlier sounds keep playing alongside.
     */
    public void audioPlayer(String filePath, String fileName) {

        MediaPlayer mPlayer = new MediaPlayer();
        // The player is released when the file has played, or at once when it fails.
        mPlayer.setOnCompletionListener(MediaPlayer::release);

        try {

            // "/sdcard/Music" and "a.mp3" give "/sdcard/Music/a.mp3".
            mPlayer.setDataSource(filePath + File.separator + fileName);

            // prepare() blocks the calling thread until the file is ready to play.
            mPlayer.prepare();

            mPlayer.start();

        } catch (Exception e) {

            e.printStackTrace();
            mPlayer.release();

        }

    }
    /**
     * Returns 0, 1, 2 and so on, one more than the last value each call.
     */
    public int generateObserverTag() {
        int tag = this.lastTag;
        this.lastTag = tag + 1;
        return tag;
    }

}
