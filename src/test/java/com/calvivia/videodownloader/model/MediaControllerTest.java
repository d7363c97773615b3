/*
 * Tests the media loader and the audio helper through the notification center. An observer
 * registered for id 2 collects the arguments of each post that the gallery load and
 * broadcastNewPhotos send. The load test saves photos in two folders plus a video, then checks the
 * photo and video album lists and the cached all-photos entry. The broadcast test shows that posts
 * queued within the delay collapse to the last one. The audio test follows the shadow media player
 * through its states.
 */
package com.calvivia.videodownloader.model;

import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.PHOTO;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.VIDEO;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.root;
import static com.calvivia.videodownloader.ui.MyDownloadFragmentTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.calvivia.videodownloader.AppTestBase;
import com.calvivia.videodownloader.utils.NotificationCenter;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MediaControllerTest extends AppTestBase {
    private final List<Object[]> posted = new ArrayList<>();
    /**
     * Records only the arguments; the id is ignored because only one id is observed.
     */
    private final NotificationCenter.NotificationCenterDelegate observer = (id, args) -> posted.add(args);

    private static String names(Object albums) {
        StringBuilder names = new StringBuilder();
        // Unchecked cast, because the posted album list arrives as an Object.
        for (AlbumEntry album : (List<AlbumEntry>) albums)
            names.append(album.bucketName).append(':').append(album.photos.size()).append(' ');
        return names.toString().trim();
    }

    @Test
    public void galleryLoadTellsObserversItsAlbums() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        save(PHOTO, new File(root(), "tomasz/a.jpg"), 3000, 0);
        save(PHOTO, new File(dcim, "Camera/b.jpg"), 2000, 0);
        save(PHOTO, new File(dcim, "Camera/c.jpg"), 1000, 0);
        save(VIDEO, new File(root(), "tomasz/d.mp4"), 1000, 0);
        NotificationCenter.getInstance().addObserver(observer, 2);
        // 77 comes back as args[0], which ties the post to this call.
        MediaController.loadGalleryPhotosAlbums(77, null);
        idleUntil(() -> !posted.isEmpty());

        Object[] args = posted.get(0);
        assertEquals(77, args[0]);
        // All photos counts all three photos from both folders and comes first; the per-folder
        // albums follow.
        assertEquals("All photos:3 Camera:2 tomasz:1", names(args[1]));
        // args[2] is the bucket id of the second album in the photo list, the first folder after
        // All photos.
        assertEquals(((List<AlbumEntry>) args[1]).get(1).bucketId, args[2]);
        // The camera folder has no video, so the video list has only the all-videos album and the
        // one folder.
        assertEquals("All videos:1 tomasz:1", names(args[3]));
        assertNull(args[4]);
        assertSame(((List<AlbumEntry>) args[1]).get(0), MediaController.allPhotosAlbumEntry);
    }

    @Test
    public void broadcastNewPhotosPostsOnlyTheLatestCall() {
        NotificationCenter.getInstance().addObserver(observer, 2);
        AlbumEntry all = new AlbumEntry(0, "All photos", null);
        ArrayList<AlbumEntry> albums = new ArrayList<>();
        // Both calls use a 100 ms delay; the second replaces the first, so after 100 ms exactly
        // one post arrives, from call 2, and that call also sets the all-photos entry.
        MediaController.broadcastNewPhotos(1, albums, null, albums, null, null, 100);
        MediaController.broadcastNewPhotos(2, albums, null, albums, null, all, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, posted.size());
        assertEquals(2, posted.get(0)[0]);
        assertSame(all, MediaController.allPhotosAlbumEntry);
    }

    @Test
    public void audioPlayerPlaysTheFileThenReleasesItAndObserverTagsCountUp() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File song = new File(root(), "tomasz/song.mp3");
        // Registers a 3000 ms duration for the file, so the shadow player can play it to
        // completion.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaController.getInstance().audioPlayer(song.getParent(), song.getName());
        assertEquals(DataSource.toDataSource(song.getPath()), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The player is released once the file has played, and at once for a file it can't play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        // A name with no registered media info makes the second player fail, and it is released at
        // once.
        MediaController.getInstance().audioPlayer(song.getParent(), "missing.mp3");
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        // Tags are sequential: each call returns one more than the previous call.
        int tag = MediaController.getInstance().generateObserverTag();
        assertEquals(tag + 1, MediaController.getInstance().generateObserverTag());
    }
}
