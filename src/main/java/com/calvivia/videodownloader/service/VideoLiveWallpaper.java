/*
 * Serves as a live wallpaper that plays the video at TikTokApp.LIVE_WALLPAPER muted and looping
 * behind the home screen. setToWallPaper opens the system live-wallpaper picker with this service
 * preselected. Each engine creates its MediaPlayer when the surface appears and plays or pauses it
 * as visibility changes. When the surface goes, it releases the player and sets
 * LIVE_WALLPAPER_CHANGED so the source is reloaded on the next visibility change.
 */
package com.calvivia.videodownloader.service;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.calvivia.videodownloader.TikTokApp;

public class VideoLiveWallpaper extends WallpaperService {

    /**
     * Position recorded when the surface is destroyed; static, so it outlives the engine.
     */
    protected static int playheadTime = 0;
    Context context;

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    public static void setToWallPaper(Activity activity) {
        final Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(activity, VideoLiveWallpaper.class));
        activity.startActivity(intent);
    }

    class VideoEngine extends Engine {
        private MediaPlayer mMediaPlayer;

        public VideoEngine() {

            Log.e("TikLoader", "VideoEngine");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            Log.e("TikLoader", "onVisibilityChanged");
            Log.e("TikLoader", "onVisibilityChanged: " + TikTokApp.LIVE_WALLPAPER);

            // The shared flag is cleared before reloading, so one change triggers one reload.
            // reset returns the player to idle so that a new data source can be set.
            if (TikTokApp.LIVE_WALLPAPER_CHANGED) {
                try {
                    TikTokApp.LIVE_WALLPAPER_CHANGED = false;

                    mMediaPlayer.reset();
                    mMediaPlayer.setDataSource(TikTokApp.LIVE_WALLPAPER);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setVolume(0f, 0f);
                    mMediaPlayer.prepare();
                } catch (Exception ex) {
                    Log.e("TikLoader", "onVisibilityChanged", ex);
                }

            }

            if (visible) {
                // mMediaPlayer is created in onSurfaceCreated, which has to have run before this
                // call.
                mMediaPlayer.start();
            } else {
                if (mMediaPlayer.isPlaying())
                    mMediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            Log.e("TikLoader", "onSurfaceCreated");
            mMediaPlayer = new MediaPlayer();

            mMediaPlayer.setSurface(holder.getSurface());
            try {
                mMediaPlayer.setDataSource(TikTokApp.LIVE_WALLPAPER);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setVolume(0f, 0f);
                // prepare() blocks until the file is ready; a failure is only logged, leaving the
                // player unprepared.
                mMediaPlayer.prepare();
            } catch (Exception ex) {
                Log.e("TikLoader", "onSurfaceCreated", ex);
            }

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            Log.i("TikLoader", "( INativeWallpaperEngine ): onSurfaceDestroyed");
            playheadTime = mMediaPlayer.getCurrentPosition();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            // Setting the flag makes the next visibility change reload the wallpaper source into
            // the player.
            TikTokApp.LIVE_WALLPAPER_CHANGED = true;

        }
    }
}
