/*
 * Shows downloaded media in three tabs: a grid of videos and photos, a list of album folders, and
 * a list of audio files kept in the app's download folder. Gallery loading is asynchronous: each
 * reload takes a fresh classGuid and calls MediaController.loadGalleryPhotosAlbums, and
 * didReceivedNotification accepts only the notification whose first argument equals that guid. It
 * then filters the albums into copyAlbums, copyVideos and copyPhotos and fills videos for the
 * grid. Reloads start on view creation, on a download-complete broadcast, after a storage
 * permission grant and after a delete. The three adapters read the fragment's lists directly, so
 * each change to a list is followed by a notify call on the adapter that shows it.
 */
package com.calvivia.videodownloader.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import archigenie.tiktok.video_downlaod.R;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.calvivia.videodownloader.ListMediaActivity;
import com.calvivia.videodownloader.PlayVideoActivity;
import com.calvivia.videodownloader.model.AlbumEntry;
import com.calvivia.videodownloader.model.MediaController;
import com.calvivia.videodownloader.model.PhotoEntry;
import com.calvivia.videodownloader.utils.NotificationCenter;
import com.calvivia.videodownloader.utils.Utils;
import com.calvivia.videodownloader.view.PhotoPickerPhotoCell;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements NotificationCenterDelegate so it can observe notification id 2, which onResume
 * registers and onDestroy removes.
 */
public class MyDownloadFragment extends Fragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Linear layout that tab 1 swaps into listView in place of the grid layout manager.
     */
    LinearLayoutManager folderManager;
    /**
     * Folder adapter over copyAlbums, shown in listView only while tab 1 is selected.
     */
    ListFolderAdapter folderAdapter;
    TextView emptyView;
    /**
     * Tab positions 0, 1 and 2 select the media grid, the folder list and the audio list.
     */
    TabLayout mTabs;
    /**
     * Shared by tabs 0 and 1; its adapter, layout manager and padding are swapped on each tab
     * change.
     */
    RecyclerView listView;
    ListAdapter listAdapter;
    /**
     * One receiver serves two sources: the system download-complete broadcast and the app's local
     * download action. Both lead to the same delayed gallery reload.
     */
    BroadcastReceiver OnCompleteReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Action strings are compared only after the null and empty checks, so an intent
            // without an action is ignored.
            if (intent != null && !TextUtils.isEmpty(intent.getAction())
                    && (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    || intent.getAction().equals("intent.downloaded.tiktok"))) {
                // The reload is posted through Utils.runOnUIThread with a 1000 ms delay rather
                // than run inside onReceive.
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = true;
                        // A new guid makes didReceivedNotification drop any result still arriving
                        // from an earlier load under the old guid.
                        classGuid = NotificationCenter.getInstance().generateClassGuid();
                        MediaController.loadGalleryPhotosAlbums(classGuid, null);
                        // The toast is shown only while the fragment is attached and visible,
                        // because getString needs an attached context.
                        if (getActivity() != null && isVisible() && getView() != null) {
                            Toast.makeText(getActivity(), getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 1000);
            }
        }
    };
    /**
     * Video album list taken from args[3] of the load notification.
     */
    private ArrayList<AlbumEntry> videoAlbumsSorted = null;
    /**
     * Photo album list taken from args[1] of the load notification.
     */
    private ArrayList<AlbumEntry> albumsSorted = null;
    /**
     * Stays 0 until the first load; compared with args[0] in didReceivedNotification.
     */
    int classGuid = 0;
    /**
     * Albums belonging to the download folder, shown by the folder tab.
     */
    public ArrayList<AlbumEntry> copyAlbums = new ArrayList<>();
    /**
     * Photo entries from the download folder, sorted newest first by dateTaken.
     */
    public ArrayList<PhotoEntry> copyPhotos = new ArrayList<>();
    /**
     * Video entries from the download folder, sorted newest first by dateTaken.
     */
    public ArrayList<PhotoEntry> copyVideos = new ArrayList<>();
    /**
     * Backing list of the grid: copyVideos followed by copyPhotos while tab 0 is selected.
     */
    public ArrayList<PhotoEntry> videos = new ArrayList<>();
    int currentTab = 0;
    /**
     * Set true when a load starts and false when its matching notification arrives; onViewCreated
     * reads it so it does not start a second load.
     */
    boolean isLoading = false;
    /**
     * Grid layout manager whose span count fixLayoutInternal resets; also read by the item
     * decoration for row arithmetic.
     */
    GridLayoutManager layoutManager;
    /**
     * Cell width in pixels, recalculated in fixLayoutInternal and copied into each cell in
     * onBindViewHolder.
     */
    int itemWidth = 100;
    /**
     * Request code for the storage permission prompt, matched in onRequestPermissionsResult.
     */
    static final int PERMISSION_REQUEST_WRITE_STORAGE = 373;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the activity and unregistered in onDestroy, so downloads finishing while
        // the fragment is paused still trigger a reload.
        getActivity().registerReceiver(OnCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The same receiver is also registered locally, because the local action is sent through
        // LocalBroadcastManager rather than as a system broadcast.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(OnCompleteReceiver, new IntentFilter("intent.downloaded.tiktok"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager attaches the view to container.
        return inflater.inflate(R.layout.fragment_my_download, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTabs = view.findViewById(R.id.tabs);
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);
        // Runs the audio query synchronously before the lists are built, so pathlist and videoList
        // are already filled when tab 2 is first selected.
        listofmp3files();
        folderManager = new LinearLayoutManager(getActivity());
        folderAdapter = new ListFolderAdapter(getActivity());
        // Separate list used only by tab 2, for the audio entries.
        rv_my_creation = view.findViewById(R.id.listView1);
        listView = view.findViewById(R.id.listView);
        // Grid padding of Utils.dp(10) left, Utils.dp(12) top, 0 right and Utils.dp(4) bottom; the
        // tab listener restores these values when leaving tab 1.
        listView.setPadding(Utils.dp(10), Utils.dp(12), 0, Utils.dp(4));
        // Letting items draw into the padding keeps the top gap from clipping items while
        // scrolling.
        listView.setClipToPadding(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // With no item animator and no layout animation, the full-list notify calls redraw without
        // change animations.
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        // Starts with four columns; fixLayoutInternal later replaces this with three or five.
        listView.setLayoutManager(layoutManager = new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        // Adds a bottom gap of Utils.dp(10) below every row except the last.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int totalItemCount = state.getItemCount();
                final int childPosition = parent.getChildAdapterPosition(view);
                int spanCount = layoutManager.getSpanCount();
                // Row and column come from the adapter position; with three spans, position 7 is
                // row 2, column 1.
                int row = childPosition / spanCount;
                int column = childPosition % spanCount;

                // Example: 10 items in 3 spans give ceil(10/3) = 4 rows, so the last row index is
                // 3; item 9 gets no bottom gap and item 8 does.
                boolean last = row == (int) Math.ceil(totalItemCount / (float) spanCount) - 1;

                float spaceDividerWidth = Utils.dp(10);
                outRect.bottom = last ? 0 : (int) spaceDividerWidth;
            }
        });
        listView.setAdapter(listAdapter = new ListAdapter(getActivity()));
        listAdapter.notifyDataSetChanged();
        // Starts the first gallery load only when the grid is empty and no load is in progress, so
        // a recreated view with data already in videos reuses it.
        if (videos.isEmpty() && !isLoading) {
            isLoading = true;
            classGuid = NotificationCenter.getInstance().generateClassGuid();
            MediaController.loadGalleryPhotosAlbums(classGuid, null);
        }
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // currentTab is set first because emptyView and the check after the branches both
                // read it.
                currentTab = tab.getPosition();
                if (tab.getPosition() == 0) {
                    // Tab 0 rebuilds videos from the sorted copies, videos first and photos after,
                    // the same order didReceivedNotification uses.
                    videos.clear();
                    videos.addAll(copyVideos);
                    listView.setVisibility(View.VISIBLE);
                    rv_my_creation.setVisibility(View.GONE);
                    videos.addAll(copyPhotos);
                } else if (tab.getPosition() == 1) {
                    // Tab 1 drops the grid padding and swaps in the folder layout manager and
                    // adapter.
                    listView.setPadding(0, 0, 0, 0);
                    listView.setLayoutManager(folderManager);
                    listView.setAdapter(folderAdapter);
                    listView.setVisibility(View.VISIBLE);
                    rv_my_creation.setVisibility(View.GONE);
                    folderAdapter.notifyDataSetChanged();
                } else if (tab.getPosition() == 2){
                    rv_my_creation.setVisibility(View.VISIBLE);
                    // The adapter is given the fragment's own videoList and pathlist objects, so
                    // deletes made through it also change the lists emptyView reads.
                    myCreationAdapter = new MyCreationAdapter(videoList, pathlist, getContext());
                    rv_my_creation.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
                    rv_my_creation.setAdapter(myCreationAdapter);
                    listView.setVisibility(View.GONE);
                }
                // Every tab other than 1 puts the grid padding, layout manager and adapter back on
                // listView, undoing the tab 1 swap.
                if (currentTab != 1) {
                    listView.setPadding(Utils.dp(10), Utils.dp(12), 0, Utils.dp(4));
                    listView.setLayoutManager(layoutManager);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                }
                // Refreshes the empty message and its visibility for the newly selected tab.
                emptyView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Runs last; if the prompt is granted, onRequestPermissionsResult starts another gallery
        // load.
        checkWriteStoragePermission();
    }

    /**
     * Full file paths, kept in step with videoList: index i in both lists names the same audio
     * file.
     */
    public ArrayList<String> pathlist = new ArrayList();
    /**
     * Display names shown by MyCreationAdapter, parallel to pathlist.
     */
    public ArrayList<String> videoList = new ArrayList();
    public MyCreationAdapter myCreationAdapter;
    public RecyclerView rv_my_creation;

    /**
     * Queries the audio MediaStore and keeps rows whose _data path starts with the app's download
     * folder. It refills pathlist and videoList, so a recreated view lists each file once.
     */
    private void listofmp3files() {
        // Both lists are cleared first, so running this again on a recreated view does not
        // duplicate rows.
        this.pathlist.clear();
        this.videoList.clear();
        // The match prefix is the public Downloads directory plus the app's folder name.
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/TikTok Downloader";
        // No selection arguments, so every external audio row is returned and filtering happens in
        // the loop.
        Cursor query = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "_data"}, null, null, null);
        // moveToFirst returns false on an empty cursor, which skips the loop.
        if (query != null && query.moveToFirst()) {
            do {
                int nameColumn = query.getColumnIndexOrThrow("_display_name");
                int dataColumn = query.getColumnIndex("_data");
                // Only keep audio stored in the app's download folder
                if (query.getString(dataColumn).startsWith(root)) {
                    // Path and name are appended together so the two lists keep the same length
                    // and order.
                    this.pathlist.add(query.getString(dataColumn));
                    this.videoList.add(query.getString(nameColumn));
                }

            } while (query.moveToNext());
        }

        // Closed after the loop whether or not any row matched.
        if (query != null) {
            query.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is added on each resume but removed only in onDestroy, so results can
        // arrive while paused; the UI part of didReceivedNotification checks isVisible.
        NotificationCenter.getInstance().addObserver(this, 2);
        // The grid is refreshed and its column layout recomputed only when the folder tab is not
        // showing.
        if (currentTab != 1) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
                fixLayout();
                emptyView();
            }
        }
        if (folderAdapter != null) {
            folderAdapter.notifyDataSetChanged();
        }
        emptyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing videos here lets onViewCreated start a fresh load if the fragment is created
        // again.
        videos.clear();
        // Unregisters both registrations made in onCreate, using the same receiver object.
        getActivity().unregisterReceiver(OnCompleteReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(OnCompleteReceiver);
        // Removes the observer added in onResume.
        NotificationCenter.getInstance().removeObserver(this, 2);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the column count, so the grid is laid out again.
        fixLayout();
    }

    /**
     * Defers the column calculation to the next pre-draw, when the new display rotation and size
     * are in effect; the listener removes itself, so it runs once per call.
     */
    private void fixLayout() {
        if (listView != null) {
            listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    fixLayoutInternal();
                    if (listView != null) {
                        listView.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    // Returning true lets the pending draw go ahead with the updated layout.
                    return true;
                }
            });
        }
    }

    public void fixLayoutInternal() {
        // The first visible position is saved so the list can return to it after the span count
        // changes.
        int firstVisPos = layoutManager.findFirstVisibleItemPosition();
        WindowManager mWindowManager = (WindowManager) Utils.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = mWindowManager.getDefaultDisplay().getRotation();
        // Phones in landscape (rotation 90 or 270) get five columns; portrait phones and all
        // tablets get three.
        int columnCount = 3;
        if (!Utils.isTablet()) {
            if (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) {
                columnCount = 5;
            }
        }
        layoutManager.setSpanCount(columnCount);
        if (Utils.isTablet()) {
            // Tablets size cells against a fixed width of Utils.dp(490) instead of the display
            // width.
            itemWidth = (Utils.dp(490) - (columnCount + 1) * Utils.dp(10)) / columnCount;
        } else {
            // With a display width of 1080, three columns and a Utils.dp(10) result of 30,
            // itemWidth is (1080 - 4 × 30) / 3 = 320, leaving one gap on each side and one between
            // columns.
            itemWidth = (Utils.displaySize.x - (columnCount + 1) * Utils.dp(10)) / columnCount;
        }
        // Rebinding pushes the new itemWidth into every visible cell.
        listAdapter.notifyDataSetChanged();
        layoutManager.scrollToPosition(firstVisPos);
    }

    @Override
    public void didReceivedNotification(int id, final Object... args) {
        // Id 2 carries gallery load results: args[0] is the guid, args[1] the photo albums and
        // args[3] the video albums.
        if (id == 2) {
            int guid = (int) args[0];
            // Results for any other guid belong to an older or foreign request and are ignored.
            if (classGuid == guid) {
                isLoading = false;
                // All derived lists are cleared before rebuilding, so repeated results do not
                // stack up.
                videos.clear();
                copyVideos.clear();
                copyPhotos.clear();
                copyAlbums.clear();
                albumsSorted = (ArrayList<AlbumEntry>) args[1];
                videoAlbumsSorted = (ArrayList<AlbumEntry>) args[3];
                // First pass over video albums. An album is taken if its bucketName equals the
                // folder name, or if its first entry's path contains the folder name and its
                // bucketName is not R.string.album_videos.
                if (videoAlbumsSorted != null && !videoAlbumsSorted.isEmpty()) {
                    for (AlbumEntry ablModel : videoAlbumsSorted) {
                        if (!TextUtils.isEmpty(ablModel.bucketName)
                                && ablModel.bucketName.equals("TikTok Downloader")) {
                            // In the exact-name branch, an album is added to copyAlbums only if it
                            // has entries; copyAlbums.contains, using AlbumEntry's equals, keeps
                            // it from being added twice.
                            if (!copyAlbums.contains(ablModel)
                                    && ablModel.photos != null && !ablModel.photos.isEmpty()) {
                                copyAlbums.add(ablModel);
                            }
                            // Entries are split by isVideo, so a photo inside a video album still
                            // ends up in copyPhotos.
                            for (PhotoEntry entry : ablModel.photos) {
                                if (entry.isVideo) {
                                    copyVideos.add(entry);
                                } else {
                                    copyPhotos.add(entry);
                                }
                            }
                        } else if (!TextUtils.isEmpty(ablModel.bucketName)
                                && !ablModel.bucketName.equals(getString(R.string.album_videos)) && !ablModel.photos.isEmpty() && ablModel.photos.get(0).path.contains("TikTok Downloader")) {
                            if (!copyAlbums.contains(ablModel)) {
                                copyAlbums.add(ablModel);
                            }
                            for (PhotoEntry entry : ablModel.photos) {
                                if (entry.isVideo) {
                                    copyVideos.add(entry);
                                } else {
                                    copyPhotos.add(entry);
                                }

                            }
                        }
                    }
                }
                // Second pass over photo albums with the same rules, except that the
                // R.string.album_photos bucket is the one excluded.
                if (albumsSorted != null && !albumsSorted.isEmpty()) {
                    for (AlbumEntry ablModel : albumsSorted) {
                        if (!TextUtils.isEmpty(ablModel.bucketName)
                                && ablModel.bucketName.equals("TikTok Downloader")) {
                            if (!copyAlbums.contains(ablModel)
                                    && ablModel.photos != null && !ablModel.photos.isEmpty()) {
                                copyAlbums.add(ablModel);
                            }
                            for (PhotoEntry entry : ablModel.photos) {
                                if (entry.isVideo) {
                                    copyVideos.add(entry);
                                } else {
                                    copyPhotos.add(entry);
                                }
                            }
                        } else if (!TextUtils.isEmpty(ablModel.bucketName)
                                && !ablModel.bucketName.equals(getString(R.string.album_photos)) && !ablModel.photos.isEmpty() && ablModel.photos.get(0).path.contains("TikTok Downloader")) {
                            if (!copyAlbums.contains(ablModel)) {
                                copyAlbums.add(ablModel);
                            }
                            for (PhotoEntry entry : ablModel.photos) {
                                if (entry.isVideo) {
                                    copyVideos.add(entry);
                                } else {
                                    copyPhotos.add(entry);
                                }
                            }
                        }
                    }
                }
                if (!copyPhotos.isEmpty()) {
                    // Sorts newest first: an entry with dateTaken 200 comes before one with 100,
                    // and equal values keep their order because Collections.sort is stable.
                    Collections.sort(copyPhotos, (obj1, obj2) -> {
                        if (obj1.dateTaken < obj2.dateTaken) {
                            return 1;
                        } else if (obj1.dateTaken > obj2.dateTaken) {
                            return -1;
                        } else {
                            return 0;
                        }
                    });
                }
                if (!copyVideos.isEmpty()) {
                    Collections.sort(copyVideos, (obj1, obj2) -> {
                        if (obj1.dateTaken < obj2.dateTaken) {
                            return 1;
                        } else if (obj1.dateTaken > obj2.dateTaken) {
                            return -1;
                        } else {
                            return 0;
                        }
                    });
                }
                // videos is filled only when the grid tab is active; otherwise selecting tab 0
                // refills it from the copies.
                if (currentTab == 0) {
                    videos.addAll(copyVideos);
                    videos.addAll(copyPhotos);
                }
                // The view updates are posted through Utils.runOnUIThread without a delay
                // argument.
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views are touched only while the fragment is attached and visible.
                        if (getActivity() != null && isVisible() && getView() != null) {
                            emptyView();
                            if (currentTab != 1) {
                                if (listAdapter != null) {
                                    // The adapter is set again because listView may still hold the
                                    // folder adapter from an earlier tab.
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (folderAdapter != null) {
                                    listView.setAdapter(folderAdapter);
                                    folderAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Offers six actions for one grid entry; the index tapped in the dialog selects the branch in
     * onClick.
     */
    public void showPopupVideoDownloaded(PhotoEntry photoEntry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        // The order of these labels must match the which values 0 to 5 tested below.
        final String[] items = new String[]{
                getString(photoEntry.path != null && photoEntry.isVideo ? R.string.play : R.string.view),
                getString(R.string.repost),
                getString(R.string.set_fb_profile),
                getString(R.string.post_stories_fb),
                getString(R.string.share),
                getString(R.string.delete)
        };
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // For photos or entries without a path, the first action does nothing.
                    if (photoEntry.path != null && photoEntry.isVideo) {
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("video_url_key", photoEntry.path);
                        // onActivityResult has no branch for request code 12443, so nothing
                        // happens when the player returns.
                        startActivityForResult(intent, 12443);
                    }
                } else if (which == 1) {
                    // The share goes to a fixed package only if getPackageInfo finds it; otherwise
                    // a toast explains why nothing opened.
                    if (appInstalledOrNot(getActivity(), "com.instagram.android")) {
                        repostVideo("com.instagram.android", photoEntry.path);
                    } else {
                        Toast.makeText(getActivity(), "We only support who already install Instagram app.", Toast.LENGTH_SHORT).show();
                    }
                } else if (which == 2 || which == 3) {
                    // Actions 2 and 3 run the same repost; when both listed packages are
                    // installed, the first one is used.
                    if (appInstalledOrNot(getActivity(), "com.facebook.katana") || appInstalledOrNot(getActivity(), "com.facebook.lite")) {
                        repostVideo(appInstalledOrNot(getActivity(), "com.facebook.katana")
                                ? "com.facebook.katana" : "com.facebook.lite", photoEntry.path);
                    } else {
                        Toast.makeText(getActivity(), "We only support who already install Facebook app.", Toast.LENGTH_SHORT).show();
                    }
                } else if (which == 4) {
                    // Shares thumbPath when present, otherwise path, the same file choice the
                    // delete action makes.
                    shareVideo("Check it out", !TextUtils.isEmpty(photoEntry.thumbPath) ? photoEntry.thumbPath : photoEntry.path);
                } else if (which == 5) {
                    // The entry leaves all three lists at once, so the grid stops showing it
                    // before the background delete finishes.
                    videos.remove(photoEntry);
                    copyVideos.remove(photoEntry);
                    copyPhotos.remove(photoEntry);
                    // DeleteItemTask deletes the file off the main thread, then notifies the grid
                    // and starts a full reload.
                    new DeleteItemTask().execute(new String[]{(!TextUtils.isEmpty(photoEntry.thumbPath) ? photoEntry.thumbPath
                            : photoEntry.path)});
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns true when getPackageInfo finds the package and false when it throws
     * NameNotFoundException.
     */
    public boolean appInstalledOrNot(Context context, String packageName) {
        boolean app_installed = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Builds two intents for the same package: a plain send and a stories hand-off. Both are shown
     * in one chooser, with the stories intent added as an extra entry.
     */
    public void repostVideo(String appName, String uri) {
        // FileProvider turns the file path into a content URI under the configured authority; it
        // throws IllegalArgumentException for files outside the provider's configured paths.
        Uri backgroundAssetUri = FileProvider.getUriForFile(getActivity(), getString(R.string.file_provider_authority), new File(uri));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, backgroundAssetUri);
        intent.setPackage(appName);

        // The hand-off action is chosen from the package name prefix: one action for the first
        // package family, another for all the rest.
        String storiesHandoffAction = appName.startsWith("com.instagram")
                ? "com.instagram.share.ADD_TO_STORY" : "com.facebook.share.ADD_TO_STORY";
        Intent storiesIntent = new Intent(storiesHandoffAction);
        storiesIntent.setDataAndType(backgroundAssetUri, "video/*");
        storiesIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        storiesIntent.setPackage(appName);

        // The send intent carries no grant flag, so this explicit grant lets the target package
        // read the URI.
        getActivity().grantUriPermission(
                appName, backgroundAssetUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent shareIntent = Intent.createChooser(intent, getString(R.string.share));
        // EXTRA_INITIAL_INTENTS places the stories intent in the chooser next to the targets for
        // the send intent.
        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{storiesIntent});
        startActivity(shareIntent);
    }

    /**
     * The file is scanned first so the share can use the content URI the scanner returns; the
     * chooser is started from the scan callback.
     */
    public void shareVideo(String message, String video) {
        MediaScannerConnection.scanFile(getActivity(), new String[]{video}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    public void onScanCompleted(String path, Uri uri) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, path);
                        share.putExtra(Intent.EXTRA_TITLE, path);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // FLAG_ACTIVITY_NEW_DOCUMENT opens the share in its own document task.
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(Intent.createChooser(share, getString(R.string.share)));
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 168 is the request code used when ListFolderAdapter opens ListMediaActivity. The
            // result either lists removed file paths under "urls" or names one removed album under
            // "url".
            if (requestCode == 168) {
                if (data != null && data.getStringArrayListExtra("urls") != null) {
                    ArrayList<String> removeUrls = data.getStringArrayListExtra("urls");
                    ArrayList<PhotoEntry> itemRemoveds = new ArrayList<>();
                    // An entry is removed if its path or its thumbPath appears in the returned
                    // list.
                    for (PhotoEntry model : videos) {
                        if (!TextUtils.isEmpty(model.path) && removeUrls.contains(model.path)) {
                            itemRemoveds.add(model);
                        } else if (!TextUtils.isEmpty(model.thumbPath)
                                && removeUrls.contains(model.thumbPath)) {
                            itemRemoveds.add(model);
                        }
                    }
                    if (!itemRemoveds.isEmpty()) {
                        videos.removeAll(itemRemoveds);
                        // The same entries are taken out of both copy lists, so switching tabs
                        // does not bring them back.
                        copyPhotos.removeAll(itemRemoveds);
                        copyVideos.removeAll(itemRemoveds);
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (data != null && !TextUtils.isEmpty(data.getStringExtra("url"))) {
                    // Picks the first album whose cover path or cover thumbPath contains the
                    // returned url.
                    String removeUrl = data.getStringExtra("url");
                    AlbumEntry itemRemoved = null;
                    for (AlbumEntry model : copyAlbums) {
                        // Albums whose cover matches neither path are skipped; an album with a
                        // null coverPhoto reaches the else branch and is picked.
                        if (model.coverPhoto != null && (model.coverPhoto.path == null || !model.coverPhoto.path.contains(removeUrl))
                                && (model.coverPhoto.thumbPath == null || !model.coverPhoto.thumbPath.contains(removeUrl))) {
                            continue;
                        } else {
                            itemRemoved = model;
                            break;
                        }
                    }
                    if (itemRemoved != null) {
                        copyAlbums.remove(itemRemoved);
                        if (folderAdapter != null) {
                            folderAdapter.notifyDataSetChanged();
                        }
                        // Grid entries are matched by substring: with bucketName "Clips", any path
                        // containing "Clips" is removed.
                        ArrayList<PhotoEntry> itemRemoveds = new ArrayList<>();
                        for (PhotoEntry model : videos) {
                            if (!TextUtils.isEmpty(model.path) && model.path.contains(itemRemoved.bucketName)) {
                                itemRemoveds.add(model);
                            } else if (!TextUtils.isEmpty(model.thumbPath)
                                    && model.thumbPath.contains(itemRemoved.bucketName)) {
                                itemRemoveds.add(model);
                            }
                        }
                        if (!itemRemoveds.isEmpty()) {
                            videos.removeAll(itemRemoveds);
                            copyPhotos.removeAll(itemRemoveds);
                            copyVideos.removeAll(itemRemoveds);
                        }
                    }
                }
            }
        }
    }

    /**
     * The message depends on the tab. The folder tab is empty when copyAlbums is empty, the audio
     * tab when pathlist is empty, and the grid when videos is empty.
     */
    public void emptyView() {
        // Example: on tab 2 with an empty pathlist and a non-empty videos list, the view shows
        // R.string.empty_all_media.
        int titleTextRes = 0;
        if (currentTab == 0) {
            titleTextRes = R.string.empty_videos_download;
        } else if (currentTab == 1) {
            titleTextRes = R.string.empty_albums_download;
        } else {
            titleTextRes = R.string.empty_all_media;
        }
        if (emptyView != null) {
            emptyView.setText(titleTextRes);
            emptyView.setVisibility((currentTab == 0 && videos.isEmpty() || currentTab == 1 && copyAlbums.isEmpty()
                    || currentTab == 2 && pathlist.isEmpty()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Grid adapter over videos; each cell is a PhotoPickerPhotoCell sized by itemWidth.
     */
    private class ListAdapter extends RecyclerView.Adapter {

        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public long getItemId(int i) {
            // Item ids equal positions, so they change whenever the list is rebuilt.
            return i;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            PhotoPickerPhotoCell cell = new PhotoPickerPhotoCell(mContext, true);
            // Listeners are set once per cell and look up the entry at click time, using the
            // position tag that onBindViewHolder places on the clicked view's parent.
            cell.checkFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check frame opens the action dialog for the entry.
                    PhotoEntry entry = videos.get((int) ((View) v.getParent()).getTag());
                    showPopupVideoDownloaded(entry);
                }
            });

            cell.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    // Tapping the image plays videos that have a path; photos do nothing.
                    PhotoEntry entry = videos.get((int) ((View) view1.getParent()).getTag());
                    if (entry.path != null && entry.isVideo) {
                        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("video_url_key", entry.path);
                        startActivityForResult(intent, 12443);
                    }
                }
            });
            return new Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            PhotoPickerPhotoCell cell = (PhotoPickerPhotoCell) viewHolder.itemView;
            // Copies the width computed in fixLayoutInternal so recycled cells pick up column
            // changes.
            cell.itemWidth = itemWidth;
            ImageView imageView = cell.photoImage;
            // Both the image and the cell carry the position, and the click listeners read it back
            // from the parent view.
            imageView.setTag(i);
            cell.setTag(i);
            PhotoEntry photoEntry = videos.get(i);
            // Shows the new badge only for entries flagged isNew.
            cell.newFrame.setVisibility(photoEntry != null && photoEntry.isNew ? View.VISIBLE : View.GONE);
            // A thumbnail path takes priority and hides the video labels, even for video entries.
            if (photoEntry.thumbPath != null) {
                cell.videoTextView.setVisibility(View.GONE);
                cell.imageVideo.setVisibility(View.GONE);
                Glide.with(mContext)
                        .load("file://" + photoEntry.thumbPath)
                        .centerCrop()
                        .placeholder(R.drawable.nophotos)
                        .error(R.drawable.nophotos)
                        .into(imageView);
            } else if (photoEntry.path == null) {
                // With neither a thumbnail nor a path, the placeholder drawable is shown directly.
                imageView.setImageResource(R.drawable.nophotos);
            } else {
                if (photoEntry.isVideo) {
                    // Audio entries get a fixed icon; other videos load their frame from the
                    // MediaStore video URI built from imageId.
                    if (photoEntry.isAudio) {
                        Glide.with(mContext)
                                .load(R.drawable.ic_hd_audio)
                                .centerCrop()
                                .placeholder(R.drawable.nophotos)
                                .error(R.drawable.nophotos)
                                .into(imageView);
                    } else {
                        Glide.with(mContext)
                                .load(ContentUris.withAppendedId(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photoEntry.imageId))
                                .centerCrop()
                                .placeholder(R.drawable.nophotos)
                                .error(R.drawable.nophotos)
                                .into(imageView);
                    }
                    cell.videoTextView.setVisibility(View.VISIBLE);
                    cell.imageVideo.setVisibility(View.VISIBLE);
                    // Example: duration 125 gives minutes 2 and seconds 5, shown as "2:05".
                    int minutes = photoEntry.duration / 60;
                    int seconds = photoEntry.duration - minutes * 60;
                    cell.videoTextView.setText(String.format("%d:%02d", minutes, seconds));
                } else {
                    cell.videoTextView.setVisibility(View.GONE);
                    cell.imageVideo.setVisibility(View.GONE);
                    Glide.with(mContext)
                            .load("file://" + photoEntry.path)
                            .centerCrop()
                            .placeholder(R.drawable.nophotos)
                            .error(R.drawable.nophotos)
                            .into(imageView);
                }
            }
        }
    }

    /**
     * Folder list adapter over copyAlbums; tapping a row opens ListMediaActivity for that album.
     */
    private class ListFolderAdapter extends RecyclerView.Adapter<ListFolderAdapter.FolderViewHolder> {

        private Context mContext;

        public ListFolderAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return copyAlbums.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new FolderViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.folder_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(FolderViewHolder folderViewHolder, int i) {
            AlbumEntry albumEntry = copyAlbums.get(i);
            folderViewHolder.name.setText(albumEntry.bucketName);
            // The plural string is used only above one entry, so albums with 0 or 1 entries get
            // R.string.item.
            folderViewHolder.numImages.setText(
                    String.format(getString(albumEntry.photos.size() > 1 ? R.string.items : R.string.item),
                            "" + albumEntry.photos.size()));
            // Every row shows the launcher icon rather than an album cover.
            folderViewHolder.thumbnail.setImageResource(R.mipmap.ic_launcher);
            folderViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // path stays empty when the album has no coverPhoto.
                    String path = "";
                    if (albumEntry.coverPhoto != null) {
                        // Prefers the cover's file path and falls back to its thumbPath.
                        String rawPath = !TextUtils.isEmpty(albumEntry.coverPhoto.path)
                                ? albumEntry.coverPhoto.path : albumEntry.coverPhoto.thumbPath;
                        // Strip the file name to get the album folder path
                        path = !TextUtils.isEmpty(rawPath)
                                ? rawPath.replace(Uri.parse(rawPath.replace(":", "")
                                .replace("%s", "").replace("@", "").replace("&", "")
                                .replace("#", "").replace("&", ""))
                                .getLastPathSegment(), "") : "";
                    }
                    // The entry list is handed over through a static field on ListMediaActivity
                    // rather than through intent extras, so the activity reads this same list
                    // object.
                    ListMediaActivity.videos = albumEntry.photos;
                    Intent intent = new Intent(getActivity(), ListMediaActivity.class);
                    intent.putExtra("title", albumEntry.bucketName);
                    intent.putExtra("path", path);
                    // Request code 168 routes the result to the album and entry removal in
                    // onActivityResult.
                    startActivityForResult(intent, 168);
                }
            });
        }

        public class FolderViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            TextView name;
            TextView numImages;
            ImageView thumbnail;

            public FolderViewHolder(View view) {
                super(view);
                mView = view;
                thumbnail = view.findViewById(R.id.ivAvatar);
                name = view.findViewById(R.id.tvTitle);
                numImages = view.findViewById(R.id.tvNumImages);
            }
        }
    }

    /**
     * Runs the audio query in the background behind a progress dialog, then shows the result in
     * listView through a new MyCreationAdapter. Unlike listofmp3files, it appends to pathlist and
     * videoList without clearing them first.
     */
    private class ShowDialog extends AsyncTask {
        private ProgressDialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please Wait...");
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/TikTok Downloader";

            Cursor query = getContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_display_name", "_data"}, null, null, null);

            if (query != null && query.moveToFirst()) {

                do {
                    int nameColumn = query.getColumnIndexOrThrow("_display_name");
                    int dataColumn = query.getColumnIndex("_data");
                    // Same prefix filter as listofmp3files: only audio under the app's download
                    // folder is kept.
                    if (query.getString(dataColumn).startsWith(root)) {
                        pathlist.add(query.getString(dataColumn));
                        videoList.add(query.getString(nameColumn));
                    }

                } while (query.moveToNext());
                // The cursor is closed on both paths: here after the loop, below when there were
                // no rows.
                query.close();
                return null;
            }
            if (query != null) {
                query.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            // listView is hidden when the query found no audio, but the adapter is still set.
            if (videoList.size() == 0) {
                listView.setVisibility(View.GONE);
            }
            myCreationAdapter = new MyCreationAdapter(videoList, pathlist, getContext());
            // One span in a vertical grid gives a single-column list.
            listView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.VERTICAL, false));
            listView.setAdapter(myCreationAdapter);
            progressDialog.dismiss();
        }
    }

    /**
     * checkCallingOrSelfPermission reports PERMISSION_GRANTED when this app holds the permission.
     */
    public boolean checkWriteExternalPermission(Context context) {
        String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true only when the permission is already held; every other path returns false, and a
     * later grant arrives in onRequestPermissionsResult.
     */
    public boolean checkWriteStoragePermission() {
        if (checkWriteExternalPermission(getActivity())) {
            return true;
        }

        // Below API 23, permissions are granted at install and cannot be requested at runtime, so
        // only a toast is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Toast.makeText(getActivity(),
                    "No permission to write on storage!",
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // When the system reports a rationale is due, an explanation dialog is shown first and the
        // request is made from its button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.read_storage_permission_explanation)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                return;
                            }
                            // Write and read storage are requested together under one request
                            // code.
                            requestPermissions(new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, PERMISSION_REQUEST_WRITE_STORAGE);
                        }
                    })
                    .show();
            return false;
        }
        // With no rationale needed, the request is made directly.
        requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, PERMISSION_REQUEST_WRITE_STORAGE);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, a fresh load starts under a new guid so the gallery fills
                    // without user action.
                    isLoading = true;
                    classGuid = NotificationCenter.getInstance().generateClassGuid();
                    MediaController.loadGalleryPhotosAlbums(classGuid, null);
                } else {
                    // On a denial, the explanation string is shown as a toast.
                    Toast.makeText(getActivity(), getString(R.string.read_storage_permission_explanation),
                            Toast.LENGTH_SHORT).show();
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Deletes one file path in the background, then refreshes the grid and reloads the gallery.
     */
    class DeleteItemTask extends AsyncTask<String, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... param) {
            // The single path is wrapped in a list because Utils.deletePhotos takes a list.
            ArrayList<String> list = new ArrayList<>();
            list.add(param[0]);
            if (list.isEmpty()) {
                return null;
            }
            Utils.deletePhotos(list);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Notifies the grid so the removal already made in showPopupVideoDownloaded is drawn.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            // After 200 ms a new load with a fresh guid rebuilds every list from storage.
            Utils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = true;
                    classGuid = NotificationCenter.getInstance().generateClassGuid();
                    MediaController.loadGalleryPhotosAlbums(classGuid, null);
                }
            }, 200);
        }
    }

    /**
     * Audio list adapter whose pathlist and videoList are the fragment's own list objects, so
     * changes made here are seen by the fragment.
     */
    public class MyCreationAdapter extends RecyclerView.Adapter<MyCreationAdapter.ViewHolder> {
        public final ArrayList<String> pathlist;
        public ArrayList<String> videoList;
        public Context mContext;

        public MyCreationAdapter(ArrayList<String> videoList, ArrayList<String> pathList,
                                 Context mContext) {
            this.pathlist = pathList;
            this.videoList = videoList;
            this.mContext = mContext;
        }

        public MyCreationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root's layout_ attributes from the item
            // layout are not applied.
            return new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.my_creation_item, null));
        }

        public void onBindViewHolder(MyCreationAdapter.ViewHolder holder, final int i) {
            // Each row shows the display name; the matching path sits at the same index in
            // pathlist.
            holder.lltxt.setText(videoList.get(i));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PlayVideoActivity.class);
                    // The path is read with the index captured when the row was bound.
                    intent.putExtra("video_url_key", pathlist.get(i));
                    ((Activity) mContext).startActivityForResult(intent, 12443);
                }
            });
            holder.audioshare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file is shared as a content URI from FileProvider with audio MIME type.
                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getString(R.string.file_provider_authority),
                            new File(pathlist.get(i)));
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    Intent chooser = Intent.createChooser(share, "Share Image using");
                    // The same send intent is also added as an initial intent, so it appears in
                    // the chooser as an extra entry.
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{share});
                    mContext.startActivity(chooser);
                    notifyDataSetChanged();
                }
            });
            holder.audiodelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion goes through a confirmation dialog before the file is touched.
                    deleteFile(pathlist.get(i), i);
                }
            });
        }
        /**
         * Shows a yes/no dialog; on yes, the file is deleted and its row removed from both lists.
         */
        public void deleteFile(final String filePath, final int position) {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle("Confirmation");
            alertDialogBuilder.setMessage("Are you sure you want to delete this file ?");


            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final File file = new File(filePath);
                    // The lists change only when the file still exists on disk; otherwise the row
                    // stays.
                    if (file.exists()) {
                        file.delete();
                        // The same index is removed from both lists so names and paths stay
                        // paired.
                        videoList.remove(position);
                        pathlist.remove(position);

                        // A full notify rebinds every row, so the click listeners pick up the
                        // shifted indices.
                        notifyDataSetChanged();
                    }
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            android.app.AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        /**
         * The row count comes from videoList, which must stay the same length as pathlist.
         */
        public int getItemCount() {
            return this.videoList.size();
        }

        /**
         * Holds the name label and the share and delete views of one audio row.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView lltxt;
            TextView audioshare;
            public TextView audiodelete;

            public ViewHolder(View itemView) {
                super(itemView);
                this.lltxt = itemView.findViewById(R.id.lltxt);
                this.audioshare = itemView.findViewById(R.id.audioshare);
                this.audiodelete = itemView.findViewById(R.id.audiodelete);
            }
        }
    }

    /**
     * Plain holder wrapping a PhotoPickerPhotoCell; the grid adapter reads everything through
     * itemView.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }
}
