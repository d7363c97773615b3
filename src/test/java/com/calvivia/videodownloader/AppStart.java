/*
 * A Robolectric test that launches the activity named by the package manager's launch intent, on a
 * 360x640dp xhdpi screen with native graphics. It walks the visible view tree and prints tab
 * titles and text. It then draws the decor view into a bitmap and writes it as PNG under
 * target/start. It asserts nothing, so it fails only if launching, drawing or writing throws.
 */
package com.calvivia.videodownloader;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part only. Robolectric stands in for the phone; AppTestBase sets
 * the stand-ins going. Opens the launcher activity, prints what it shows and saves a picture.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, and visible attaches the window so views are
        // measured and laid out; without it the width and height below would be zero.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().visible().get();
        System.out.println("Main screen: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory of the test run; mkdirs creates target/start when it
        // is missing.
        File png = new File("target/start/main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // Hidden and gone views, and everything below them, are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Tabs print by title with the selected one marked, and their children are not walked, so
        // tab labels do not print twice.
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (selected)" : ""));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint instead, which shows an input field's prompt.
            // TextView is tested before ViewGroup because EditText and Button are TextViews.
            System.out.println((text.getText().length() > 0 ? "Text: " + text.getText() : "Field: " + text.getHint()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
