/*
 * Checks app startup: the clipboard watcher service has been started before any screen exists, and
 * the launcher intent opens the main screen with two tabs. The second tab is titled with the
 * my-downloads string, and the link fragment is shown first.
 */
package com.calvivia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.calvivia.videodownloader.service.ClipboardWatcherService;
import com.calvivia.videodownloader.ui.VideoUrlFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import archigenie.tiktok.video_downlaod.R;

public class StartTest extends AppTestBase {

    @Test
    public void opensOnTheLinkTabAndStartsTheWatcher() {
        Application app = RuntimeEnvironment.getApplication();
        // No activity has been built yet in this test, so this service start happened before any
        // screen.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardWatcherService.class.getName(), started.getComponent().getClassName());

        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.my_download), tabs.getTabAt(1).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof VideoUrlFragment);
    }
}
