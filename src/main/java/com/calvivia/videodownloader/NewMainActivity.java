/*
 * Main screen with a tab bar that swaps fragments into one frame: tab 0 shows the link fragment
 * and tab 1 the downloads fragment. currentTab tracks the selected tab and is saved across
 * recreation. The launch intent, a new intent or the back key can also set it, and selecting a tab
 * through the listener is what pushes that tab's fragment. On create the screen also asks for
 * storage permission and counts the app opening. On resume it recreates itself once when the
 * change_theme preference is set. Back presses first step back in the browser fragment, then
 * either finish or return to the link fragment.
 */
package com.calvivia.videodownloader;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import archigenie.tiktok.video_downlaod.R;

import com.google.android.material.tabs.TabLayout;
import com.calvivia.videodownloader.ui.MyDownloadFragment;
import com.calvivia.videodownloader.ui.VideoUrlFragment;
import com.calvivia.videodownloader.ui.webview.WebviewFragment;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.ThemeHelper;
import com.calvivia.videodownloader.utils.Utils;

import downloader.api_archigenie_download.models.TiktokVideoDetail;

public class NewMainActivity extends BaseActivity {

    TabLayout mTabs;
    public static TiktokVideoDetail tiktokVideo;
    /**
     * Position of the selected tab; written under the "tab" key in onSaveInstanceState and read
     * back in onCreate.
     */
    int currentTab = 0;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("tab", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        if (AppPreferences.getTheme().equals("0"))
            Utils.enableSystemTranslucentStatusBar(this, false);
        ThemeHelper.setTheme(this, -1);
        mTabs = findViewById(R.id.tabs);
        // On a fresh start the first fragment is pushed directly. On restore the fragment manager
        // brings back fragments itself and only the tab is reselected, before the listener below
        // exists, so no new fragment is pushed over the restored one.
        if (savedInstanceState == null) {
            pushFragment(getString(R.string.download), new VideoUrlFragment());
        } else {
            currentTab = savedInstanceState.getInt("tab");
            TabLayout.Tab selectedTab = mTabs.getTabAt(currentTab);
            if (selectedTab != null) {
                selectedTab.select();
            }
        }
        // Only positions 0 and 1 push a fragment; any other position just updates currentTab.
        // Reselecting the current tab does not call onTabSelected, so it pushes nothing.
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                switch (tab.getPosition()) {
                    case 0:
                        pushFragment(getString(R.string.videos), new VideoUrlFragment());
                        break;
                    case 1:
                        pushFragment(getString(R.string.my_download), new MyDownloadFragment());
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The "index" extra is read only when the action is empty, and any action other than the
        // notification action selects nothing. The listener exists by now, so selecting tab 1 here
        // pushes the downloads fragment. An index with no matching tab leaves currentTab set but
        // selects nothing.
        if (getIntent() != null) {
            if (!TextUtils.isEmpty(getIntent().getAction())) {
                if ("NOTIFICATION_DOWNLOADED_ACTION".equals(getIntent().getAction())) {
                    currentTab = 1;
                    TabLayout.Tab selectedTab = mTabs.getTabAt(currentTab);
                    if (selectedTab != null) {
                        selectedTab.select();
                    }
                }
            } else if (getIntent().hasExtra("index")) {
                currentTab = getIntent().getIntExtra("index", 0);
                TabLayout.Tab selectedTab = mTabs.getTabAt(currentTab);
                if (selectedTab != null) {
                    selectedTab.select();
                }
            }
        }
        // The result is not used here; a grant or denial arrives later in
        // onRequestPermissionsResult.
        checkWriteStoragePermission();
        AppPreferences.increaseOpenApps(".main");
        AppPreferences.getCountOpenApps(".main");
    }

    /**
     * Replaces the frame content and tags the fragment with its class name, which onBackPressed
     * uses to look fragments up. commitAllowingStateLoss lets the commit go through even after
     * state has been saved, but then this change is lost if the activity is restored.
     */
    public void pushFragment(String title, Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frame, fragment, fragment.getClass().getName());
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        setTitle(title);
    }


    /**
     * For an already running activity only the notification action is handled; the "index" extra
     * is not read here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if ("NOTIFICATION_DOWNLOADED_ACTION".equals(intent.getAction())) {
                currentTab = 1;
                TabLayout.Tab selectedTab = mTabs.getTabAt(currentTab);
                if (selectedTab != null) {
                    selectedTab.select();
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // TikTokApp.isUIUp is true only between this activity's onResume and onPause.
        TikTokApp.isUIUp = true;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is cleared before recreating, so the recreated activity's onResume does not
        // recreate it again. The recreate is posted so it runs after onResume returns.
        if (settings.getBoolean("change_theme", false)) {
            settings.edit().putBoolean("change_theme", false).apply();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    recreate();
                }
            });
        }
    }


    @Override
    public void onPause() {
        TikTokApp.isUIUp = false;
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // The counter grows on every back press, before any branch, so it also counts presses
        // consumed by the browser.
        AppPreferences.increaseBackCount();
        WebviewFragment webviewFragment = (WebviewFragment) getSupportFragmentManager().findFragmentByTag(WebviewFragment.class.getName());
        if (webviewFragment != null) {
            if (webviewFragment.canGoBack()) {
                webviewFragment.goback();
                return;
            }
        }
        VideoUrlFragment videoUrlFragment = (VideoUrlFragment) getSupportFragmentManager().findFragmentByTag(VideoUrlFragment.class.getName());
        if (videoUrlFragment != null && videoUrlFragment.isAdded()) {
            // Finishes unless the app is not rated, the count is above 7 and the count mod 5 is 2.
            // Example: at counts 5 and 7 the screen finishes, while at 12 and 17 the press is
            // consumed and the screen stays.
            if (AppPreferences.isRated() || (AppPreferences.getNumberBackCount() <= 7 || (AppPreferences.getNumberBackCount() % 5 != 2))) {
                finish();
            }
        } else if (webviewFragment != null && webviewFragment.isAdded()) {
            // The browser is opened from tab 0, which stays selected, so reselecting it would do
            // nothing: the link tab is pushed again.
            pushFragment(getString(R.string.videos), new VideoUrlFragment());
        } else {
            // Any other fragment, such as the downloads list, falls back to tab 0; selecting it
            // fires the listener, which pushes the link fragment.
            currentTab = 0;
            TabLayout.Tab selectedTab = mTabs.getTabAt(currentTab);
            if (selectedTab != null) {
                selectedTab.select();
            }
        }

    }

    public boolean checkWriteExternalPermission(Context context) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        // checkCallingOrSelfPermission reports whether this app, or a process calling into it,
        // holds the permission.
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's storage
     * request.
     */
    static final int PERMISSION_REQUEST_WRITE_STORAGE = 373;

    /**
     * Returns true only when write access is already granted; otherwise it returns false at once.
     * Below Android M it shows a toast; from M on it starts the runtime request, directly or after
     * an explanation dialog.
     */
    public boolean checkWriteStoragePermission() {
        if (checkWriteExternalPermission(this)) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(this, "No permission to write on storage!", Toast.LENGTH_LONG)
                    .show();
            return (false);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // Shown when the system reports that a rationale should be given; the request is sent
            // only when the dialog's button is pressed.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.read_storage_permission_explanation)
                    .setNegativeButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // request permission after explanation message
                                    // dialog
                                    dialog.dismiss();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                PERMISSION_REQUEST_WRITE_STORAGE);
                                    }
                                }
                            }).show();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST_WRITE_STORAGE);

        }
        return (false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_STORAGE:
                // A grant needs no action here. A denial, or an empty result as when the request
                // is cancelled, shows the explanation text as a toast.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, getString(R.string.read_storage_permission_explanation), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                // Request codes other than the storage one are passed on to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // type intent implementation for feedback
    public void feedback() {

        // Builds a mailto intent whose body ends with a separator and the output of
        // Utils.getDeviceInfo, then lets the user pick an email app. If no app can handle it, a
        // toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support.one@mail.example, support.two@mail.example, support.three@mail.example", null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support.one@mail.example", "support.two@mail.example", "support.three@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Facebook Downloader");
        intent.putExtra(Intent.EXTRA_TEXT, "Here is what you could improve:\n\n\n\n\n\n\n-----------\n" + Utils.getDeviceInfo(this));

        try {
            startActivity(Intent.createChooser(intent, "Send feedback..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }


}
