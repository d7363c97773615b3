/*
 * Binds TiktokVideoDetail items into rows showing a thumbnail, a round author avatar and the
 * author's nickname. Images load through Picasso, and bundled placeholders stand in when a URL is
 * missing or fails. The adapter keeps the caller's list itself, not a copy, so the caller changes
 * items and then notifies the adapter. Taps on a row and on its avatar go to the listener
 * interface declared at the bottom, which the hosting screen implements.
 */
package com.calvivia.videodownloader.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.view.CircleTransform;
import com.squareup.picasso.Picasso;

import downloader.api_archigenie_download.models.TiktokVideoDetail;

import java.util.ArrayList;

/**
 * Grid of videos. While loading, one extra last row of view type 2 shows a spinner.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list, shared by reference; positions 0 to size-1 map straight onto it.
     */
    private final ArrayList<TiktokVideoDetail> mValues;
    private final OnVideoFragmentInteractionListener mListener;
    private boolean isLoading;

    public VideoListAdapter(ArrayList<TiktokVideoDetail> items, OnVideoFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * Only flips the flag; the caller must notify the adapter afterwards, since the item count and
     * the last row's type change with it. For example, 10 items with loading on give 11 rows, and
     * row 10 becomes the spinner.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    @Override
    public int getItemCount() {
        return mValues.size() + (isLoading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 only for the one row just past the data, and only while loading; every data row
        // is type 1.
        return isLoading && position == mValues.size() ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The spinner row needs no binding, so its holder keeps only the view.
        if (viewType == 2) {
            return new LoadingHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
        return new VideoHolder(inflater.inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows carry no data, and returning here keeps mValues.get from being called with
        // position equal to size, which would throw.
        if (!(holder instanceof VideoHolder)) {
            return;
        }
        final VideoHolder vh = (VideoHolder) holder;
        // Final so the click listeners below capture the item bound now; they are replaced on
        // every rebind, so a recycled row never reports an earlier item.
        final TiktokVideoDetail item = mValues.get(position);
        // A null or empty thumb URL goes straight to the placeholder, because Picasso rejects an
        // empty path; setting the image also clears a picture left from the row's earlier use.
        if (!TextUtils.isEmpty(item.getThumb())) {
            Picasso.get().load(item.getThumb()).fit().centerCrop().placeholder(R.drawable.nophotos).error(R.drawable.nophotos).into(vh.ivThumb);
        } else {
            vh.ivThumb.setImageResource(R.drawable.nophotos);
        }
        if (item.getAuthor() != null && !TextUtils.isEmpty(item.getAuthor().getThumb())) {
            Picasso.get().load(item.getAuthor().getThumb()).transform(new CircleTransform()).fit().centerCrop().placeholder(R.drawable.ic_user_default).error(R.drawable.ic_user_default).into(vh.ivAvatar);
        } else {
            vh.ivAvatar.setImageResource(R.drawable.ic_user_default);
        }
        // With no author the name is blanked rather than left showing a recycled row's text.
        vh.tvName.setText(item.getAuthor() != null ? item.getAuthor().getNickname() : "");
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps always pass a null watchType.
                mListener.onVideoClicked(item, null);
            }
        });
        vh.ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onUserClicked(item);
            }
        });
    }

    /**
     * Holder for the type-2 spinner row; it has nothing to bind.
     */
    static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View view) {
            super(view);
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final ImageView ivAvatar;
        final TextView tvName;

        VideoHolder(View view) {
            super(view);
            ivThumb = view.findViewById(R.id.ivThumb);
            ivAvatar = view.findViewById(R.id.ivAvatar);
            tvName = view.findViewById(R.id.tvName);
        }
    }

    public interface OnVideoFragmentInteractionListener {
        void onVideoClicked(TiktokVideoDetail item, String watchType);

        void onUserClicked(TiktokVideoDetail item);
    }
}
