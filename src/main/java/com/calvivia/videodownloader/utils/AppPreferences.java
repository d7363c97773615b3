/*
 * Static accessors that read and write app settings in shared preferences, all through
 * Utils.applicationContext, which must be set before any call. Most values live in the default
 * shared preferences, while the live wallpaper scale and sound live in a separate "options" file.
 * Getters return built-in defaults when nothing is stored, so the download script and the hide-ads
 * CSS work before any value has been saved. The privacy policy, selector script, hide-ads CSS and
 * open counters are written with commit, which blocks until the disk write ends; the other setters
 * use apply, which writes in the background.
 */
package com.calvivia.videodownloader.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class AppPreferences {
    public static final String LIVE_WALL_SOUND_KEY = "tiktok_live_wall_sound_pref";
    public static final String LIVE_WALL_SCALE_KEY = "tiktok_live_wall_scale_pref";
    public static final String THEME_KEY = "tiktok_theme_pref";
    public static final String NUMBER_WALLPAPER_COUNT = "tiktok_number_wallpaper";
    public static final String DOWNLOAD_PRIVACY_POLICY = "tiktok_download_privacy_policy";
    public static final String FORCE_UPDATE = "tiktok_version_code_force_update";
    public static final String VERSION_CODE = "tiktok_version_code_update";
    public static final String TIME_KEY = "tiktok_time_param";
    public static final String TIME_VALUE = "tiktok_time_value";
    /**
     * Key for the JavaScript that WebviewFragment runs when the download button is tapped.
     */
    public static final String VID_URL_SELECTOR = "tiktok_copy_share_link_js";
    private static final String USER_RATED_KEY = "tiktok_user_already_rate";
    /**
     * Key for the CSS that WebviewFragment injects after each page finishes loading.
     */
    public static final String HIDE_ADS = "hide_tiktok_install_ads";
    private static final String NUMBER_BACK_COUNT = "tiktok_number_user_back";
    private static final String LAST_TIME_SYNC_REMOTE_CFG = "tiktok_last_time_sync_remote_cfg";
    public static final String ENABLE_SHOW_NOTIFY = "enable_show_notify";
    public static final String THE_FIRST = "the_first";
    /**
     * Suffix passed to increaseOpenApps and getCountOpenApps to count openings of the main screen.
     */
    public static final String MAIN = ".main";
    public static final String LIST_VID = "download.tiktok.listvid";
    public static final String DOWNLOAD_NO_WM = "download.no.wm";
    /**
     * Default returned by getTimeKey when no key was stored.
     */
    public static final String TIMEK = "time";
    /**
     * Prefix of the per-suffix open counters; the suffix is appended directly, without a
     * separator.
     */
    private static final String OPEN_APP = "download.tiktok.count";

    public static String getTheme(){
        // Returns "0" until setTheme stores another value.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(THEME_KEY, "0");
    }

    public static void setTheme(String theme){
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(THEME_KEY, theme).apply();
    }

    public static String getLiveWallScale(){
        // Uses the "options" file instead of the default preferences; MODE_MULTI_PROCESS makes the
        // file reload when another process has changed it.
        return Utils.applicationContext.getSharedPreferences("options", Context.MODE_MULTI_PROCESS).getString(LIVE_WALL_SCALE_KEY, "0");
    }

    public static void setLiveWallScale(String scale){
        Utils.applicationContext.getSharedPreferences("options", Context.MODE_MULTI_PROCESS).edit().putString(LIVE_WALL_SCALE_KEY, scale).apply();
    }

    public static Boolean isWallpaperSoundEnabled(){
        return Utils.applicationContext.getSharedPreferences("options", Context.MODE_MULTI_PROCESS).getBoolean(LIVE_WALL_SOUND_KEY, false);
    }

    public static void setLiveWallSound(boolean isEnabled){
        Utils.applicationContext.getSharedPreferences("options", Context.MODE_MULTI_PROCESS).edit().putBoolean(LIVE_WALL_SOUND_KEY, isEnabled).apply();
    }


    public static boolean isRated(){
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(USER_RATED_KEY, false);
    }

    public static void setUserAlreadyRated(){
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(USER_RATED_KEY, true).apply();
    }

    public static void setPrivacyPolicy(String url) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(DOWNLOAD_PRIVACY_POLICY, url).commit();
    }

    public static String getPrivacyPolicy() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(DOWNLOAD_PRIVACY_POLICY, "https://policy.example/tiktok_policy.html?alt=media");
    }

    public static void increaseBackCount() {
        // Builds on getNumberBackCount, which returns 0 when nothing is stored, so the first call
        // stores 1.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putInt(NUMBER_BACK_COUNT, getNumberBackCount() + 1).apply();
    }

    public static String getTimeKey() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(TIME_KEY, TIMEK);
    }

    public static void setTimeKey(String timeKey) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(TIME_KEY, timeKey).apply();
    }

    public static String getTimeValue() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(TIME_VALUE, "z0vw98qako");
    }

    public static void setTimeValue(String timeValue) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(TIME_VALUE, timeValue).apply();
    }

    public static int getNumberBackCount() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt(NUMBER_BACK_COUNT, 0);
    }

    public static void setLastTimeSyncRemoteCfg() {
        // Stores the current time in milliseconds since the epoch.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(LAST_TIME_SYNC_REMOTE_CFG, Calendar.getInstance().getTimeInMillis()).apply();
    }

    public static long getLastTimeSyncRemoteCfg() {
        // Returns 0 before the first sync, which is earlier than any stored time.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(LAST_TIME_SYNC_REMOTE_CFG, 0);
    }

    public static void setVidUrlSelector(String val) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(VID_URL_SELECTOR, val).commit();
    }

    public static String getVidUrlSelector() {
        // The default script clicks the share button of the active slide, then sets two 39 ms
        // timers from the same moment, one clicking copy-link and one calling adv.downloadVid;
        // downloadVid's own 300 ms wait is what gives the copy time to land.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(VID_URL_SELECTOR, "document.querySelector('.swiper-slide-active .tiktok-toolbar-share').click(); setTimeout(function() { document.querySelector('.i-copylink').click(); }, 39); setTimeout(function() { adv.downloadVid(); }, 39)");
    }

    public static void setHideAds(String val) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putString(HIDE_ADS, val).commit();
    }

    public static String getHideAds() {
        // The default hides the top banner, guide bar and add-to-home elements with display: none.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getString(HIDE_ADS, ".top-banner.show, .guide-bar, .add-home{display: none;}.jsx-413014424, .guide {display: none}");
    }

    public static void setForceUpdate(long forceUpdate) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(AppPreferences.FORCE_UPDATE, forceUpdate).apply();
    }

    public static long getForceUpdate() {
        // Returns 0 when no force-update value was stored.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(FORCE_UPDATE, 0);
    }

    public static void setVersionCode(long versionCode) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putLong(VERSION_CODE, versionCode).apply();
    }

    public static long getVersionCode() {
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getLong(VERSION_CODE, 0);
    }

    public static boolean isEnableShowNotify() {
        // Notifications count as enabled until setEnableShowNotify(false) is called.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(ENABLE_SHOW_NOTIFY, true);
    }

    public static void setEnableShowNotify(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(ENABLE_SHOW_NOTIFY, enabled).apply();
    }

    public static boolean isTheFirst() {
        // Reads true until setTheFirst(false) is stored, so a fresh install counts as the first
        // run.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean(THE_FIRST, true);
    }

    public static void setTheFirst(boolean isFirst) {
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean(THE_FIRST, isFirst).apply();
    }

    public static void increaseOpenApps(String suffix) {
        // Each suffix is its own counter. For example, suffix ".main" uses key
        // "download.tiktok.count.main", and a first call stores 1.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putInt(OPEN_APP + suffix, getCountOpenApps(suffix) + 1).commit();
    }

    public static int getCountOpenApps(String suffix) {
        // Returns 0 for a suffix that has never been counted.
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getInt(OPEN_APP + suffix, 0);
    }

    public static void setUpgradedRemovedAds(){
        // This setter and isUpgraded use the same literal key, so changing one without the other
        // breaks the upgrade check.
        PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).edit().putBoolean("com.tiktok.videodownloader.hq.upgrade", true).apply();
    }

    public static boolean isUpgraded(){
        return PreferenceManager.getDefaultSharedPreferences(Utils.applicationContext).getBoolean("com.tiktok.videodownloader.hq.upgrade", false);
    }


}
