/*
 * Builds a rounded, elevated card that shows a photo with overlays: a bottom strip holding a video
 * icon and a white label, a menu icon in the bottom-right corner and a "new" badge in the
 * top-right corner. Its child views are public fields, so other code can set the image, the label
 * text and the visibility of each overlay after construction. The cell always measures as a square
 * of itemWidth pixels, so itemWidth must be set before the first layout pass.
 */
package com.calvivia.videodownloader.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.utils.Utils;

public class PhotoPickerPhotoCell extends CardView {
    public ImageView photoImage;
    public FrameLayout checkFrame;
    public ImageView checkBox;
    public FrameLayout videoInfoContainer;
    public TextView videoTextView;
    public ImageView imageVideo;
    public FrameLayout newFrame;
    public TextView newTextView;
    /**
     * Side length used for both the width and the height in onMeasure; while it stays 0 the cell
     * measures 0 by 0.
     */
    public int itemWidth;

    public PhotoPickerPhotoCell(Context context, boolean video) {
        super(context);

        setCardElevation(10);
        setRadius(20);

        photoImage = new ImageView(context);
        // Children are stacked in the order they are added, so this image sits under every overlay
        // added after it.
        addView(photoImage, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        checkFrame = new FrameLayout(context);
        addView(checkFrame, LayoutHelper.createFrame(46, 46, Gravity.RIGHT | Gravity.BOTTOM));

        videoInfoContainer = new FrameLayout(context);
        videoInfoContainer.setBackgroundResource(R.drawable.black_above_shadow);
        videoInfoContainer.setPadding(Utils.dp(8), Utils.dp(5), Utils.dp(5), Utils.dp(5));
        addView(videoInfoContainer, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 26, Gravity.LEFT | Gravity.BOTTOM));

        imageVideo = new ImageView(context);
        imageVideo.setImageResource(R.drawable.ic_video);
        videoInfoContainer.addView(imageVideo, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        videoTextView = new TextView(context);
        videoTextView.setTextColor(Color.WHITE);
        videoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        videoInfoContainer.addView(videoTextView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 18, -0.7f, 0, 0));

        // Added after checkFrame and the video strip, so it draws above both where they overlap in
        // the bottom-right corner.
        checkBox = new ImageView(context);
        checkBox.setBackgroundResource(R.drawable.transparent);
        checkBox.setImageResource(R.drawable.ic_header_menu_more);
        addView(checkBox, LayoutHelper.createFrame(24, 24f, Gravity.RIGHT | Gravity.BOTTOM, 0, 3, 5, 0));

        // Added last, so this badge draws above every other child.
        newFrame = new FrameLayout(context);
        newFrame.setBackgroundResource(R.drawable.bg_new_item);
        addView(newFrame, LayoutHelper.createFrame(24, 16f, Gravity.RIGHT | Gravity.TOP,0, 5, 5, 0));

        newTextView = new TextView(context);
        newTextView.setTextColor(Color.WHITE);
        newTextView.setText(R.string.new_downloaded);
        newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        newFrame.addView(newTextView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER, 0, -0.7f, 0, 0));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both specs use EXACTLY with itemWidth and discard the parent's specs; for example, with
        // itemWidth 300 the cell and its children are laid out in a 300 by 300 area whatever space
        // the parent offered.
        int bigWidthSimpleSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
        int bigHeightSimpleSpec = View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY);
        super.onMeasure(bigWidthSimpleSpec, bigHeightSimpleSpec);
    }
}
