package com.calvivia.videodownloader.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.calvivia.videodownloader.utils.Utils;

public class StatusBarView extends View {
    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Below API 20 (KITKAT_WATCH) the bar collapses to 0x0 so it takes no space. From API 20
        // its height is the status bar height reported by Utils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Utils.getStatusBarHeight(this.getContext()));
        } else {
            setMeasuredDimension(0,0);
        }
    }
}
