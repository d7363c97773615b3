/*
 * Image view that keeps itself square by setting its height to its measured width.
 */
package com.calvivia.videodownloader.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SquaredImageView extends AppCompatImageView {
    public SquaredImageView(Context context) {
        super(context);
    }

    public SquaredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquaredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Super sets the width from the parent's spec first, and the height it measured is then
        // dropped, so a view measured 240 wide and 100 tall ends up 240 by 240.
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}
