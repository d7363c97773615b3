/*
 * Checks on Robolectric how MyWebViewClient routes links. shouldOverrideUrlLoading returns false
 * for a packaged asset file and for a page on the video site, so the WebView loads those itself.
 * For any other site it returns true and hands the link to another app through an ACTION_VIEW
 * intent that carries the exact URL, query included.
 */
package com.britetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {

    @Test
    public void fileUrlsAndTheSiteStayInTheViewOthersOpenAnotherApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView view = new WebView(activity);
        MyWebViewClient client = new MyWebViewClient();

        assertFalse(client.shouldOverrideUrlLoading(view, "file:///android_asset/help.html"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://www.tiktok.com/@lena.cooks/video/1?lang=en"));
        // Shows that the two links kept in the view started no activity, so the next check sees
        // only the intent from the outside link.
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/a?b=1"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/a?b=1"), opened.getData());

        // A scheme no installed app handles is dropped, not a crash.
        shadowOf(activity.getApplication()).checkActivities(true);
        // After checkActivities, Robolectric makes startActivity fail for intents that no activity
        // resolves. This line shows the client still returns true without throwing.
        assertTrue(client.shouldOverrideUrlLoading(view, "someapp://open/1"));
    }
}
