/*
 * Builds FrameLayout parameters from values given in dp and converts them through Utils.dp, so
 * they follow the stored screen density.
 */
package com.calvivia.videodownloader.view;

import android.widget.FrameLayout;

import com.calvivia.videodownloader.utils.Utils;

/**
 * Sizes -1 and -2 are MATCH_PARENT and WRAP_CONTENT; other sizes and margins are in dp.
 */
public class LayoutHelper {

    private static int getSize(float size) {
        // Negative sizes pass through, so -1 and -2 reach LayoutParams as its MATCH_PARENT and
        // WRAP_CONTENT constants; a fractional negative such as -1.5 truncates to -1.
        return size < 0 ? (int) size : Utils.dp(size);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height));
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSize(width), getSize(height), gravity);
        // Margins always go through dp, so a negative margin becomes a negative pixel offset,
        // rounded up toward zero.
        layoutParams.setMargins(Utils.dp(leftMargin), Utils.dp(topMargin), Utils.dp(rightMargin), Utils.dp(bottomMargin));
        return layoutParams;
    }
}
