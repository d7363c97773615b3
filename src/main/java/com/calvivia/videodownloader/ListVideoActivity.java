/*
 * Shows a three-column grid of videos for one user id or one music id from the launching intent,
 * fetched page by page with LoadVideoTask. onCreate builds the grid and starts the first load, and
 * a scroll listener starts later loads as the user nears the end. The task and the listener share
 * the videos list, the current page object listTiktokVideo (its has_next flag and last_cursor),
 * and the isLoading and isFinishedLoadingVideos flags. Together these stop scroll-triggered loads
 * while one is running and once the server reports no further page. Tapping an item opens the
 * player, or another instance of this screen for the video's author.
 */
package com.calvivia.videodownloader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.adapter.VideoListAdapter;
import com.calvivia.videodownloader.utils.AppPreferences;
import com.calvivia.videodownloader.utils.ThemeHelper;
import com.calvivia.videodownloader.utils.Utils;

import downloader.api_archigenie_download.TiktokDownloader;
import downloader.api_archigenie_download.models.ListTiktokVideo;
import downloader.api_archigenie_download.models.TiktokVideoDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListVideoActivity extends BaseActivity implements VideoListAdapter.OnVideoFragmentInteractionListener {

    GridLayoutManager mLayoutManager;
    /**
     * Backing list handed to the adapter; only onPostExecute appends to it, so the adapter keeps
     * seeing the same instance.
     */
    ArrayList<TiktokVideoDetail> videos;
    VideoListAdapter adapter;
    Toolbar mToolbar;
    RecyclerView recyclerView;
    /**
     * Last page returned by the server: its has_next decides whether more pages are requested, and
     * its last_cursor is sent with the next request.
     */
    ListTiktokVideo listTiktokVideo;
    /**
     * userId holds either a user id or a music id, depending on isOpeningVideosUser; username is
     * used only as the toolbar title.
     */
    String username, userId;
    TextView emptyTextView;
    ProgressBar progressBar;
    /**
     * When true, userId is sent as "user_id"; when false, as "music_id". It defaults to true if
     * the launching intent lacks the extra.
     */
    boolean isOpeningVideosUser = true;

    /**
     * Scroll metrics, recomputed on each downward scroll to decide when to fetch the next page.
     */
    int visibleItemCount;
    int totalItemCount;
    int pastVisiblesItems;
    /**
     * isLoading is true from onPreExecute to onPostExecute. isFinishedLoadingVideos becomes true
     * once a page reports has_next 0, and from then on it blocks scroll-triggered loads.
     */
    boolean isLoading;
    boolean isFinishedLoadingVideos;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Theme "0" gets the translucent status bar and, below, a black toolbar title instead of
        // white. The theme is set before super.onCreate and setContentView, so the inflated layout
        // uses it.
        if (AppPreferences.getTheme().equals("0"))
            Utils.enableSystemTranslucentStatusBar(this, false);
        ThemeHelper.setTheme(this, -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_videos);
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("userId");
            username = getIntent().getStringExtra("username");
            isOpeningVideosUser = getIntent().getBooleanExtra("isOpeningVideosUser", true);
        }
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.app_name);
        mToolbar.setTitleTextColor(getResources().getColor(AppPreferences.getTheme().equals("0") ? R.color.black : R.color.white));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(username);

        recyclerView = findViewById(R.id.list);
        emptyTextView = findViewById(R.id.empty_textview);
        progressBar = findViewById(R.id.progressBar);
        Context context = recyclerView.getContext();
        if (videos == null) {
            videos = new ArrayList<>();
        }
        // Three columns; the span lookup below returns 3 for full-width items, so the two numbers
        // have to stay equal.
        mLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int totalItemCount = state.getItemCount();
                int childAdapterPos = parent.getChildAdapterPosition(view);
                int spanCount = mLayoutManager.getSpanCount();
                // Example: with 10 items and 3 columns, lastRowNum is ceil(10/3.0) - 1 = 3.
                // Position 9 (row 3) is in the last row and gets a bottom offset of 0, while
                // positions 0 to 8 get Utils.dp(0).
                int rowNum = childAdapterPos / spanCount;
                int columnNum = childAdapterPos % spanCount;
                int lastRowNum = (int) Math.ceil(totalItemCount / (float) spanCount) - 1;
                if (rowNum != lastRowNum)
                    outRect.bottom = Utils.dp(0);
                else
                    outRect.bottom = 0;
            }
        });
        adapter = new VideoListAdapter(videos, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A fresh page object with has_next 0 makes the check below start the first load when the
        // list is empty. The scroll listener stays idle until a response sets has_next to 1.
        if (listTiktokVideo == null) {
            listTiktokVideo = new ListTiktokVideo();
            listTiktokVideo.has_next = 0;
        }
        if (videos.isEmpty() && listTiktokVideo != null && listTiktokVideo.has_next == 0) {
            loadVideos();
        }
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // view type 2 spans the whole row
                return type != 2 ? 1 : 3;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0)  //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (!isLoading && listTiktokVideo.has_next == 1 && !isFinishedLoadingVideos) {
                        // Loads when the last visible position is within five of the end. Example:
                        // 12 visible children starting at position 20, with 36 items, gives 32 >=
                        // 31, so the next page is requested.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 5) {
                            loadVideos();
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showEmptyView() {
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(R.string.empty_videos);
        }
    }

    public void hideEmptyView() {
        if (emptyTextView != null)
            emptyTextView.setVisibility(View.GONE);
    }


    /**
     * Runs a new LoadVideoTask through Utils.executeAsyncTask; the scroll listener checks
     * isLoading before calling, but this method does not.
     */
    public void loadVideos() {
        Utils.executeAsyncTask(new LoadVideoTask());
    }

    @Override
    public void onUserClicked(TiktokVideoDetail item) {
        // The chosen video is also stored in the static PlayVideoActivity.videoDetail before
        // another instance of this screen is opened for its author.
        PlayVideoActivity.videoDetail = item;
        Intent intent = new Intent(this, ListVideoActivity.class);
        intent.putExtra("username", item.getAuthor().getNickname());
        intent.putExtra("userId", item.getAuthor().suid);
        // The author's suid opens with isOpeningVideosUser true, so it is sent as "user_id".
        intent.putExtra("isOpeningVideosUser", true);
        startActivity(intent);
    }

    @Override
    public void onVideoClicked(TiktokVideoDetail item, String watchType) {
        PlayVideoActivity.videoDetail = item;
        Intent intent = new Intent(this, PlayVideoActivity.class);
        intent.putExtra("video_url_key", item.getNo_watermark());
        intent.putExtra("videoId", item.getTiktok_id());
        intent.putExtra("album_url_key", item.getName());
        intent.putExtra("sizeVid", item.getVid_size());
        // The player is started for a result with request code 3344; the extras carry the video's
        // no-watermark URL, id, name and size.
        startActivityForResult(intent, 3344);
    }

    /**
     * Fetches one page off the main thread, while onPreExecute and onPostExecute run on the main
     * thread. Those two bracket the request with the loading flags and the adapter's loading
     * indicator.
     */
    public class LoadVideoTask extends AsyncTask<String, Void, List<TiktokVideoDetail>> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // isLoading is set before the request starts, so scroll events during the request do
            // not launch a second task.
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
        }

        @Override
        public List<TiktokVideoDetail> doInBackground(String... params) {
            try {
                TiktokDownloader api = TikTokApp.getDownloader();
                // A request goes out for the first page and then while has_next is 1.
                // Otherwise the current page's videos are returned and loading is marked finished.
                if (videos.isEmpty() || listTiktokVideo.has_next == 1) {
                    // The cursor from the previous page goes into the request body only when it is
                    // not empty; on the first page it comes from the page object made in onCreate.
                    String lastCursor = String.valueOf(listTiktokVideo.last_cursor);
                    JSONObject paramsBody = new JSONObject();
                    if (isOpeningVideosUser) {
                        paramsBody.put("user_id", userId);
                        if (!Utils.isEmpty(lastCursor)) {
                            paramsBody.put("last_cursor", lastCursor);
                        }
                        // The body's JSON text is signed with Utils.kCCHmacAlgSHA1, with
                        // AppPreferences.getTimeValue() as the second argument, and the request is
                        // sent with that signature.
                        String signature = Utils.kCCHmacAlgSHA1(paramsBody.toString(), AppPreferences.getTimeValue());
                        listTiktokVideo = api.tiktokVidUser(signature, paramsBody);
                    } else {
                        paramsBody.put("music_id", userId);
                        if (!Utils.isEmpty(lastCursor)) {
                            paramsBody.put("last_cursor", lastCursor);
                        }
                        String signature = Utils.kCCHmacAlgSHA1(paramsBody.toString(), AppPreferences.getTimeValue());
                        listTiktokVideo = api.tiktokMusic(signature, paramsBody);
                    }
                    if (listTiktokVideo != null && listTiktokVideo.has_next == 0) {
                        isFinishedLoadingVideos = true;
                    }
                    return listTiktokVideo.videos;
                } else {
                    isFinishedLoadingVideos = true;
                    return listTiktokVideo.videos;
                }
            } catch (StringIndexOutOfBoundsException se) {
                se.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPostExecute(List<TiktokVideoDetail> resultList) {
            super.onPostExecute(resultList);
            isLoading = false;
            // A null result from a failed request adds nothing to the list.
            if (resultList != null) {
                videos.addAll(resultList);
            }
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
            // The empty message appears only when no video has been loaded at all, for example
            // after the first request fails or returns an empty page.
            if (videos == null || videos.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }

    }
}
