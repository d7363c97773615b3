/*
 * Measures each custom view of the view package under the given MeasureSpecs and compares the
 * result as a widthxheight string. PhotoPickerPhotoCell is square at its itemWidth and 0x0 before
 * one is set. SquaredImageView uses its width for both sides. The two bar views take the offered
 * width and the system bar's height.
 */
package com.calvivia.videodownloader.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private static final int AT_MOST_500 = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);

    private static String measure(View view, int widthSpec, int heightSpec) {
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void viewsMeasureAsTheirCommentsSay() {
        Context context = RuntimeEnvironment.getApplication();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        PhotoPickerPhotoCell cell = new PhotoPickerPhotoCell(context, true);
        // With itemWidth unset the cell measures 0x0, even though up to 500 is allowed.
        assertEquals("0x0", measure(cell, AT_MOST_500, AT_MOST_500));
        cell.itemWidth = 120;
        assertEquals("120x120", measure(cell, AT_MOST_500, unspecified));

        // The exact height of 50 is ignored, and the width of 200 sets both sides.
        assertEquals("200x200", measure(new SquaredImageView(context),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY)));

        // The system's bars at mdpi: status bar 24dp, navigation bar 48dp.
        assertEquals("300x24", measure(new StatusBarView(context), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), unspecified));
        assertEquals("500x48", measure(new NaviBottomBarView(context), AT_MOST_500, unspecified));
    }
}
