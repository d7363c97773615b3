/*
 * Applies the light or dark app style to an activity; it takes effect only on views inflated
 * afterwards, and any value other than 0, such as 2, gives dark.
 */
package com.calvivia.videodownloader.utils;

import android.app.Activity;

import archigenie.tiktok.video_downlaod.R;

public class ThemeHelper {

    /**
     * theme -1 applies the stored theme ("0" light, anything else dark); 0 is light, 1 dark.
     */
    public static void setTheme(Activity activity, int theme) {
        if (theme == -1) {
            theme = "0".equals(AppPreferences.getTheme()) ? 0 : 1;
        }
        activity.setTheme(theme == 0 ? R.style.AppTheme_Light : R.style.AppTheme_Dark);
    }
}
