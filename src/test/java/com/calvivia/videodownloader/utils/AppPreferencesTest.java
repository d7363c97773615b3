/*
 * Checks every AppPreferences getter against its default on a fresh Robolectric application. It
 * then calls each setter or counter and reads the new value back. Robolectric gives each test a
 * new application with empty preferences, so the default checks don't depend on the order in which
 * tests run.
 */
package com.calvivia.videodownloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void defaultsThenStoredValues() {
        assertEquals("0", AppPreferences.getTheme());
        assertEquals("0", AppPreferences.getLiveWallScale());
        assertFalse(AppPreferences.isWallpaperSoundEnabled());
        assertFalse(AppPreferences.isRated());
        assertEquals("https://policy.example/tiktok_policy.html?alt=media", AppPreferences.getPrivacyPolicy());
        assertEquals(0, AppPreferences.getNumberBackCount());
        assertEquals("time", AppPreferences.getTimeKey());
        assertEquals("z0vw98qako", AppPreferences.getTimeValue());
        assertEquals(0, AppPreferences.getLastTimeSyncRemoteCfg());
        // Only the ends of the long script and CSS defaults are checked. WebviewFragmentTest loads
        // both of them into the page.
        assertTrue(AppPreferences.getVidUrlSelector().endsWith("adv.downloadVid(); }, 39)"));
        assertTrue(AppPreferences.getHideAds().startsWith(".top-banner.show, "));
        assertEquals(0, AppPreferences.getForceUpdate());
        assertEquals(0, AppPreferences.getVersionCode());
        assertTrue(AppPreferences.isEnableShowNotify());
        assertTrue(AppPreferences.isTheFirst());
        assertEquals(0, AppPreferences.getCountOpenApps(".main"));
        assertFalse(AppPreferences.isUpgraded());

        AppPreferences.setLiveWallScale("2");
        AppPreferences.setLiveWallSound(true);
        AppPreferences.setUserAlreadyRated();
        // Each increase adds one, so two calls bring the back count from 0 to 2.
        AppPreferences.increaseBackCount();
        AppPreferences.increaseBackCount();
        AppPreferences.setLastTimeSyncRemoteCfg();
        // Open counts are kept per key: raising .main leaves download.no.wm at 0 until its own
        // call, and each key ends at 1.
        AppPreferences.increaseOpenApps(".main");
        AppPreferences.increaseOpenApps("download.no.wm");
        AppPreferences.setUpgradedRemovedAds();
        assertEquals("2", AppPreferences.getLiveWallScale());
        assertTrue(AppPreferences.isWallpaperSoundEnabled());
        assertTrue(AppPreferences.isRated());
        assertEquals(2, AppPreferences.getNumberBackCount());
        // The sync time comes from the clock, so it is only checked to be positive.
        assertTrue(AppPreferences.getLastTimeSyncRemoteCfg() > 0);
        assertEquals(1, AppPreferences.getCountOpenApps(".main"));
        assertEquals(1, AppPreferences.getCountOpenApps("download.no.wm"));
        assertTrue(AppPreferences.isUpgraded());
    }
}
