/*
 * Image view that shows a MaterialProgressDrawable in the accent color over the progress_bg
 * background. Each attach to a window builds a new drawable, configures it, sets it as the image
 * and starts it. Detaching stops it if it is running, so it is stopped whenever the view leaves
 * the window.
 */
package com.mimetor.cashier.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mimetor.cashier.R;

public class MProgressBar extends AppCompatImageView {

    /**
     * Static and overwritten by every constructor, so all instances share the colors read by the
     * most recently built one.
     */
    static int[] COLORS;
    private MaterialProgressDrawable progressDrawable;
    private Context mContext;

    private final int CIRCLE_BG_LIGHT = 0xFFfafafa;

    public MProgressBar(Context context) {
        this(context, null);
    }

    public MProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        COLORS = new int[]{context.getResources().getColor(R.color.colorAccent)};
    }

    private void init() {
        progressDrawable = new MaterialProgressDrawable(mContext, this);
        progressDrawable.setColorSchemeColors(COLORS);
        progressDrawable.setAlpha(255);
        progressDrawable.setStartEndTrim(0f, .8f);
        progressDrawable.setProgressRotation(1f);
        progressDrawable.setBackgroundColor(CIRCLE_BG_LIGHT);
        this.setImageDrawable(progressDrawable);
        setBackgroundDrawable(getResources().getDrawable(R.drawable.progress_bg));
        progressDrawable.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressDrawable.isRunning()) {
            progressDrawable.stop();
        }
    }

}
