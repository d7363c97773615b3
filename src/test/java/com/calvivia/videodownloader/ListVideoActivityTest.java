/*
 * Checks the screen that lists a creator's videos or a sound's videos from the stub server; the
 * isOpeningVideosUser extra picks which of the two it loads. open starts the screen with a fixed
 * title and the given id and returns its list. shown polls until the adapter holds exactly the
 * expected count and enough rows are drawn, then returns those rows' creator names. The tests
 * cover both sources, a row tap that plays, an avatar tap that opens that creator, and loading
 * further pages on scroll.
 */
package com.calvivia.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import archigenie.tiktok.video_downlaod.R;

public class ListVideoActivityTest extends AppTestBase {
    /**
     * Creator id used for the play and avatar checks; the avatar click must lead back to this same
     * id.
     */
    private static final String LENA = "MS4wLjABAAAAlenaCooks01";

    private final Application app = RuntimeEnvironment.getApplication();

    private RecyclerView open(String id, boolean isOpeningVideosUser) {
        Intent intent = new Intent(app, ListVideoActivity.class)
                .putExtra("username", "All videos").putExtra("userId", id)
                .putExtra("isOpeningVideosUser", isOpeningVideosUser);
        // visible() gives the list a real layout, so its rows exist as children that shown can
        // read.
        return Robolectric.buildActivity(ListVideoActivity.class, intent).setup().visible().get().findViewById(R.id.list);
    }

    /** The creators' names on the videos the list shows, once it has drawn that many. */
    private static List<String> shown(RecyclerView list, int count) throws Exception {
        List<String> names = new ArrayList<>();
        idleUntil(() -> {
            names.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Rows without a name view are skipped, so only video rows are counted.
                TextView name = list.getChildAt(i).findViewById(R.id.tvName);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
            // Both tests are needed: the adapter count alone can pass before the rows are laid
            // out, and the drawn names alone can pass while a later page is still arriving.
            return names.size() >= count && list.getAdapter().getItemCount() == count;
        });
        return names;
    }

    @Test
    public void aCreatorsAndAMusicsVideosThenPlayAndCreator() throws Exception {
        // true loads one creator's videos; the false case below loads a sound's videos, which can
        // mix creators.
        assertEquals(Arrays.asList("Tomasz Nowak", "Tomasz Nowak"), shown(open("MS4wLjABAAAAtomaszRides02", true), 2));
        assertEquals(Arrays.asList("Lena Park", "Tomasz Nowak"), shown(open("6900000000000000202", false), 2));

        RecyclerView list = open(LENA, true);
        shown(list, 2);
        // Tapping a row starts the player with the stub server's no-watermark URL for that video.
        list.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "/media/7001000000000000001.mp4", play.getStringExtra("video_url_key"));

        list.getChildAt(1).findViewById(R.id.ivAvatar).performClick();
        Intent creator = shadowOf(app).getNextStartedActivity();
        assertEquals(ListVideoActivity.class.getName(), creator.getComponent().getClassName());
        assertEquals(LENA, creator.getStringExtra("userId"));
        // The avatar opens this same screen in creator mode, for that row's creator.
        assertTrue(creator.getBooleanExtra("isOpeningVideosUser", false));
    }

    // A wide, low screen: one row of videos is taller than the list, so the list can scroll.
    @Test
    @Config(qualifiers = "w900dp-h300dp")
    public void scrollingLoadsTheNextPageWhileThereIsOne() throws Exception {
        RecyclerView list = open("6900000000000000101", false);
        assertEquals(Arrays.asList("Lena Park", "Lena Park"), shown(list, 2));
        // Scrolling by a few pixels brings the list near its end, which fetches the next page and
        // adds a third video.
        list.scrollBy(0, 30);
        assertEquals(Arrays.asList("Lena Park", "Lena Park", "Tomasz Nowak"), shown(list, 3));
        // A second scroll adds nothing, because scrolling appends no more rows after the last
        // page.
        list.scrollBy(0, 30);
        assertEquals(Arrays.asList("Lena Park", "Lena Park", "Tomasz Nowak"), shown(list, 3));
        // The empty message stays hidden while the list has rows.
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.empty_textview).getVisibility());
    }
}
