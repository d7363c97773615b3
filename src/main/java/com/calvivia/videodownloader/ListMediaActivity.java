/*
 * Shows the entries of the static `videos` list as a grid of rounded thumbnails, and lets the user
 * play, share or delete each one or delete the whole folder named by the launching intent. The
 * adapter reads `videos` on every bind, and deletions remove entries from it, so the grid, the
 * empty text and the list stay tied together. A deletion runs in a `DeleteItemTask`, which
 * refreshes the screen and sets the result for the caller when done. Column count and cell width
 * are recomputed just before the next draw after resume or rotation, and each bind copies that
 * width into the cell.
 */
package com.calvivia.videodownloader;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import archigenie.tiktok.video_downlaod.R;

import com.squareup.picasso.Picasso;
import com.calvivia.videodownloader.model.PhotoEntry;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.ThemeHelper;
import com.calvivia.videodownloader.utils.Utils;
import com.calvivia.videodownloader.view.PhotoPickerPhotoCell;
import com.calvivia.videodownloader.view.RoundedTransformation;

import java.util.ArrayList;

public class ListMediaActivity extends BaseActivity {
    /**
     * Static and shared: the adapter counts and binds from it, the delete menu item removes from
     * it, and `emptyView()` checks it, so every change here must be followed by a notify on
     * `listAdapter`.
     */
    public static ArrayList<PhotoEntry> videos = new ArrayList<PhotoEntry>();
    GridLayoutManager layoutManager;
    /**
     * Only a starting value; `fixLayoutInternal` overwrites it before the first draw, and
     * `onBindViewHolder` copies it into each cell.
     */
    int itemWidth = 100;
    RecyclerView listView;
    TextView emptyView;
    ListAdapter listAdapter;
    /**
     * Folder path from the "path" extra; it may be null, which hides the delete-folder item, and
     * it is returned as "url" after a folder deletion.
     */
    String path;
    Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_videos);

        if (AppPreferences.getTheme().equals("0")) {
            Utils.enableSystemTranslucentStatusBar(this, false);
        }
        ThemeHelper.setTheme(this, -1);
        String titleName = getString(R.string.videos);
        // When an intent exists, the title and path come from its extras, so the string resource
        // only stays as the title when there is no intent.
        if (this.getIntent()!= null) {
            titleName = this.getIntent().getStringExtra("title");
            path = this.getIntent().getStringExtra("path");
        }

        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.app_name);
        mToolbar.setTitleTextColor(getResources().getColor(AppPreferences.getTheme().equals("0") ? R.color.black : R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(titleName);

        emptyView = findViewById(R.id.empty_textview);

        listView = findViewById(R.id.list);
        // Right and inner gaps are left to the item decoration below, so the right padding is zero
        // and the last column sits on the edge.
        listView.setPadding(Utils.dp(10), Utils.dp(12), 0, Utils.dp(4));
        listView.setClipToPadding(false);
        listView.setHorizontalScrollBarEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        // Four columns is only a starting count; `fixLayoutInternal` sets 3 or 5 before the first
        // draw.
        listView.setLayoutManager(layoutManager = new GridLayoutManager(ListMediaActivity.this, 4) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        // Adds a 10dp gap right of and below each cell except the last column and the last row;
        // e.g. 3 columns and 7 items give 3 rows, so position 5 (row 1, column 2) gets no right
        // gap but a bottom gap, and position 6 (row 2) gets no bottom gap.
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int totalCount = state.getItemCount();
                int pos = parent.getChildAdapterPosition(view);
                int count = layoutManager.getSpanCount();
                int row = pos / count;
                int col = pos % count;
                int totalRows = (int) Math.ceil((float) totalCount / count);
                outRect.right = (col == count - 1) ? 0 : Utils.dp(10);
                outRect.bottom = (row == totalRows - 1) ? 0 : Utils.dp(10);
            }
        });
        listView.setAdapter(listAdapter = new ListAdapter(this));
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_folder_menu, menu);
        MenuItem deleteItem = menu.findItem(R.id.delete_album);
        // The app's own download folder cannot be deleted, and a screen without a folder has none
        deleteItem.setVisible(!TextUtils.isEmpty(path) && !(path.endsWith("TikTok Downloader") || path.endsWith("TikTok Downloader/")));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuId = item.getItemId();
        if (menuId == android.R.id.home) {
            finish();
            return true;
        } else if (menuId == R.id.delete_album) {
            // The folder is only deleted once OK is pressed; dismissing the dialog any other way
            // does nothing.
            new AlertDialog.Builder(ListMediaActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.delete_folder_instructions)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The folder flag makes the task return the path as "url" and close
                            // this screen when it finishes.
                            new DeleteItemTask(true).execute(path);
                        }
                    })
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * The three items map to indexes 0 play, 1 share and 2 delete, which the listener below checks
     * in that order.
     */
    public void showPopupVideoDownloaded(PhotoEntry photoEntry) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Video Downloader");
        builder.setItems(new String[]{ getString(R.string.play), getString(R.string.share), getString(R.string.delete)}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Entries without a path or not marked as video are not played, matching the
                    // tap on the image.
                    if (photoEntry.path == null || !photoEntry.isVideo) {
                        return;
                    }
                    Intent intent = new Intent(ListMediaActivity.this, PlayVideoActivity.class);
                    intent.putExtra("video_url_key", photoEntry.path);
                    // Same request code as the tap path in the adapter.
                    startActivityForResult(intent, 12443);
                }else if (which == 1) {
                    // Shares and deletes both use the thumbnail path when it is non-empty and fall
                    // back to the entry path.
                    shareVideo("Check it out",  !TextUtils.isEmpty(photoEntry.thumbPath) ? photoEntry.thumbPath : photoEntry.path );
                }
                else if (which == 2) {
                    // The entry leaves the list, and the grid, before the file is deleted, so no
                    // cell keeps a position past the shorter list.
                    videos.remove(photoEntry);
                    listAdapter.notifyDataSetChanged();
                    // Default task keeps the screen open and returns the deleted path in a
                    // one-item "urls" list.
                    new DeleteItemTask().execute(!TextUtils.isEmpty(photoEntry.thumbPath) ? photoEntry.thumbPath : photoEntry.path);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    /**
     * Scans the file first so the callback receives a content URI for it, which then goes into the
     * share intent as the stream; the chooser is only started from that callback.
     */
    public void shareVideo(String caption, final String url) {
        MediaScannerConnection.scanFile(this, new String[]{url}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_SUBJECT, path);
                share.putExtra(Intent.EXTRA_TITLE, path);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }

    /**
     * Shows the empty text only when `videos` has no entries; it is only called after a deletion.
     */
    public void emptyView() {
        if (emptyView != null) {
            emptyView.setText(R.string.empty_all_media);
            emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every cell from the shared static list, then schedules the column recalculation.
        listAdapter.notifyDataSetChanged();
        fixLayout();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fixLayout();
    }

    /**
     * Defers the recalculation to the next pre-draw, when the list has been laid out; the listener
     * removes itself so it runs once per call, and returning true lets that draw go ahead.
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
                    return true;
                }
            });
        }
    }

    /**
     * Phones in landscape get 5 columns and everything else gets 3, tablets included. Width is the
     * available width minus one 10dp gap per column plus one, split evenly; e.g. a 1080px-wide
     * phone in portrait at 3px per dp gives (1080 - 4*30) / 3 = 320px. Tablets use a fixed 490dp
     * width instead of the display width.
     */
    public void fixLayoutInternal() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int columnCount;
        WindowManager manager = (WindowManager) Utils.applicationContext.getSystemService(Context.WINDOW_SERVICE);
        int rotation = manager.getDefaultDisplay().getRotation();
        columnCount = !Utils.isTablet() &&
                (rotation == Surface.ROTATION_270 || rotation == Surface.ROTATION_90) ? 5 : 3;
        layoutManager.setSpanCount(columnCount);
        if (Utils.isTablet()) {
            itemWidth = (Utils.dp(490) - (columnCount + 1) * Utils.dp(10)) / columnCount;
        } else {
            itemWidth = (Utils.displaySize.x - (columnCount + 1) * Utils.dp(10)) / columnCount;
        }

        listAdapter.notifyDataSetChanged();
        // Scrolls back to the item that was first visible before the span change, so rotating
        // keeps the user near the same place.
        layoutManager.scrollToPosition(firstVisibleItem);
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Deletes one file or folder path passed to `execute`; only the first argument is used, and
     * `isFolder` decides what the result intent carries.
     */
    class DeleteItemTask extends AsyncTask<String, Void, Void> {
        ArrayList<String> urls = new ArrayList<>();
        boolean isFolder = false;
        public DeleteItemTask() { }
        public DeleteItemTask(boolean folder) {
            isFolder = folder;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(String... strings) {
            urls.add(strings[0]);
            if (urls.isEmpty()) return null;
            // Runs off the main thread; the UI is only touched afterwards in `onPostExecute`.
            Utils.deletePhotos(urls);
            return null;
        }
        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            listAdapter.notifyDataSetChanged();
            emptyView();
            if (urls == null || urls.isEmpty()) {
                return;
            }
            Intent intent = new Intent();
            if (isFolder) {
                intent.putExtra("url", path);
            } else {
                intent.putStringArrayListExtra("urls", urls);
            }
            setResult(RESULT_OK, intent);
            if (isFolder) finish();
        }
    }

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
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One cell per view holder, with listeners set once; a click reads its position at
            // click time from the parent view's tag, which each bind updates, so recycled cells
            // open the right entry.
            PhotoPickerPhotoCell cell = new PhotoPickerPhotoCell(mContext, true);
            cell.checkFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The Integer tag set in `onBindViewHolder` indexes straight into `videos`.
                    PhotoEntry photoEntry = videos.get((Integer) ((View) view.getParent()).getTag());
                    showPopupVideoDownloaded(photoEntry);
                }
            });
            cell.photoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    PhotoEntry photoEntry = videos.get((Integer) ((View) view.getParent()).getTag());
                    if (photoEntry.path == null || !photoEntry.isVideo) {
                        return;
                    }
                    Intent intent = new Intent(ListMediaActivity.this, PlayVideoActivity.class);
                    intent.putExtra("video_url_key", photoEntry.path);
                    startActivityForResult(intent, 12443);
                    // Only this tap path uses the slide animations; the Play item in the menu
                    // opens the player without them.
                    overridePendingTransition(R.anim.bottom_to_up, R.anim.up_to_bottom);
                }
            });
            return new Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoPickerPhotoCell cell = (PhotoPickerPhotoCell) holder.itemView;
            // Pushes the width from `fixLayoutInternal` into the reused cell on each bind.
            cell.itemWidth = itemWidth;
            ImageView imageView = cell.photoImage;
            imageView.setTag(position);
            cell.setTag(position);
            PhotoEntry photoEntry = videos.get(position);
            cell.newFrame.setVisibility(photoEntry != null && photoEntry.isNew ? View.VISIBLE : View.GONE);

            // Thumbnail source order: the thumbnail file if set, a placeholder if there is no
            // path, the audio icon for audio, the MediaStore video thumbnail by id for video, and
            // otherwise the file itself as an image.
            if (photoEntry.thumbPath != null) {
                cell.videoTextView.setVisibility(View.GONE);
                cell.imageVideo.setVisibility(View.GONE);

                // All Picasso loads share this chain: 100dp square, center crop, rounded corners
                // and the same placeholder and error image.
                Picasso.get().load("file://" + photoEntry.thumbPath).transform(new RoundedTransformation()).resize(Utils.dp(100), Utils.dp(100))
                        .centerCrop().placeholder(R.drawable.nophotos).error(R.drawable.nophotos).into(imageView);

            } else if (photoEntry.path == null) {
                imageView.setImageResource(R.drawable.nophotos);
            } else {
                if (photoEntry.isVideo) {

                    if (photoEntry.isAudio) {
                        Picasso.get().load(R.drawable.ic_hd_audio).transform(new RoundedTransformation()).resize(Utils.dp(100), Utils.dp(100))
                                .centerCrop().placeholder(R.drawable.nophotos).error(R.drawable.nophotos).into(imageView);

                    } else {
                        // The id is appended to the external video content URI to form the item's
                        // content URI.
                        Picasso.get().load(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, photoEntry.imageId)).transform(new RoundedTransformation()).resize(Utils.dp(100), Utils.dp(100))
                                .centerCrop().placeholder(R.drawable.nophotos).error(R.drawable.nophotos).into(imageView);
                    }

                    cell.videoTextView.setVisibility(View.VISIBLE);
                    cell.imageVideo.setVisibility(View.VISIBLE);
                    // Duration is shown as minutes and seconds; e.g. 125 gives min 2 and sec 5,
                    // shown as "2:05".
                    int min = photoEntry.duration / 60;
                    int sec = photoEntry.duration - min * 60;
                    cell.videoTextView.setText(String.format("%d:%02d", min, sec));

                } else {
                    cell.videoTextView.setVisibility(View.GONE);
                    cell.imageVideo.setVisibility(View.GONE);
                    Picasso.get().load("file://" + photoEntry.path).transform(new RoundedTransformation()).resize(Utils.dp(100), Utils.dp(100)).centerCrop().placeholder(R.drawable.nophotos).error(R.drawable.nophotos).into(imageView);

                }
            }
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just positions, so an id changes when an earlier entry is removed.
            return position;
        }
    }

}
