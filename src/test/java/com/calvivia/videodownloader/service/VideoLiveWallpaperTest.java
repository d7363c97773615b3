/*
 * Exercises VideoLiveWallpaper's engine through its surface and visibility callbacks against
 * Robolectric's shadow media player. A create listener captures every MediaPlayer the engine
 * makes, and addMediaInfo gives the wallpaper source a known duration (2000 ms, later 3000 ms).
 * The engine plays muted and looping, and only while visible. TikTokApp.LIVE_WALLPAPER_CHANGED is
 * a static flag shared with the app: when set, it makes the next showing reload the source and is
 * cleared, and destroying the surface sets it again. The second test checks that the static helper
 * opens the system live wallpaper picker preselected on this service.
 */
package com.calvivia.videodownloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;

import com.calvivia.videodownloader.TikTokApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperTest {

    @Test
    public void playsTheWallpaperMutedAndLoopingPausesWhenHiddenAndReloadsAChange() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        DataSource source = DataSource.toDataSource(TikTokApp.LIVE_WALLPAPER);
        ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(2000, 0));
        // The flag is static, so it is reset first to keep state left by an earlier test from
        // forcing a reload.
        TikTokApp.LIVE_WALLPAPER_CHANGED = false;

        WallpaperService.Engine engine = Robolectric.buildService(VideoLiveWallpaper.class).create().get().onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        MediaPlayer player = players.get(0);
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(source, shadow.getDataSource());
        engine.onVisibilityChanged(true);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        // Summing both channel volumes and expecting exactly 0 shows both were set to zero.
        assertEquals(0f, shadow.getLeftVolume() + shadow.getRightVolume(), 0f);
        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, shadow.getState());

        // A new 3 s wallpaper file: the flag makes the next showing load it again.
        ShadowMediaPlayer.addMediaInfo(source, new MediaInfo(3000, 0));
        TikTokApp.LIVE_WALLPAPER_CHANGED = true;
        engine.onVisibilityChanged(true);
        assertFalse(TikTokApp.LIVE_WALLPAPER_CHANGED);
        // A duration of 3000 instead of 2000 shows the same player loaded the source again once it
        // saw the flag.
        assertEquals(3000, player.getDuration());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0f, shadow.getLeftVolume() + shadow.getRightVolume(), 0f);

        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        assertEquals(State.END, shadow.getState());
        assertTrue(TikTokApp.LIVE_WALLPAPER_CHANGED);
        // Reset again, since destroying the surface left the flag set for whatever runs next.
        TikTokApp.LIVE_WALLPAPER_CHANGED = false;
    }

    @Test
    public void setToWallPaperOpensThePickerOnIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VideoLiveWallpaper.setToWallPaper(activity);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, VideoLiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }
}
