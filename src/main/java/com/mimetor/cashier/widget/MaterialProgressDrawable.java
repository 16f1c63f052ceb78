/*
 * Draws a circular spinner and animates it without an Animator. start() stamps a start time and
 * posts a frame runnable on the parent view. Each frame recomputes the running turn from elapsed
 * uptime, invalidates and reposts itself every 16 ms until stop() clears the running flag and
 * removes the callback. The setters only store values and invalidate. draw() turns the trims, the
 * extra rotation and the running turn into arc angles.
 */
package com.mimetor.cashier.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

/**
 * The spinner of MProgressBar: a disc in the background colour with an arc of the ring colour
 * from the start trim to the end trim (fractions of a turn), which turns once a second while it
 * runs.
 */
public class MaterialProgressDrawable extends Drawable implements Animatable {

    private static final float STROKE_WIDTH_DP = 3f;
    private static final long TURN_DURATION_MS = 1000;
    private static final long FRAME_MS = 16;

    private final View mParent;
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final float mStrokeWidth;
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            // Ends the repost chain once stop() has cleared the flag.
            if (!mRunning) {
                return;
            }
            // Elapsed time modulo one second, as a fraction of a turn: 1250 ms after start gives
            // 250 % 1000 / 1000 = 0.25, a quarter turn. Taking elapsed time instead of counting
            // frames keeps the speed steady when frames come late.
            mTurn = (SystemClock.uptimeMillis() - mStartTime) % TURN_DURATION_MS / (float) TURN_DURATION_MS;
            invalidateSelf();
            mParent.postDelayed(this, FRAME_MS);
        }
    };

    private float mStartTrim;
    private float mEndTrim;
    private float mProgressRotation;
    private float mTurn;
    private long mStartTime;
    private boolean mRunning;

    public MaterialProgressDrawable(Context context, View parent) {
        mParent = parent;
        // Stroke width in pixels is 3 dp times density, so 9 px at density 3; draw() also uses it
        // to inset the disc and the arc.
        mStrokeWidth = context.getResources().getDisplayMetrics().density * STROKE_WIDTH_DP;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setStrokeWidth(mStrokeWidth);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The ring is drawn in the first colour.
     */
    public void setColorSchemeColors(int... colors) {
        // Only colors[0] is read; an empty array throws ArrayIndexOutOfBoundsException.
        mRingPaint.setColor(colors[0]);
        invalidateSelf();
    }

    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidateSelf();
    }

    public void setStartEndTrim(float startTrim, float endTrim) {
        mStartTrim = startTrim;
        mEndTrim = endTrim;
        invalidateSelf();
    }

    /**
     * Turns the ring by this fraction of a turn, on top of its running turn.
     */
    public void setProgressRotation(float rotation) {
        mProgressRotation = rotation;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The disc leaves a rim of the view's own background around it.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - mStrokeWidth;
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mBackgroundPaint);
        // The arc sits two stroke widths inside the disc edge: with 9 px strokes in a 100 px
        // square, radius is 41 and arcRadius 23.
        float arcRadius = radius - mStrokeWidth * 2;
        mArcBounds.set(bounds.exactCenterX() - arcRadius, bounds.exactCenterY() - arcRadius,
                bounds.exactCenterX() + arcRadius, bounds.exactCenterY() + arcRadius);
        // Angles are in degrees and the three fractions add: start 0.1 plus rotation 0.2 at turn
        // 0.25 starts at 198°, and trims of 0.1 and 0.85 sweep 270°.
        float startAngle = (mStartTrim + mProgressRotation + mTurn) * 360f;
        canvas.drawArc(mArcBounds, startAngle, (mEndTrim - mStartTrim) * 360f, false, mRingPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mRingPaint.setAlpha(alpha);
        mBackgroundPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mRingPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // A second start() while running keeps the first start time and posts no second frame
        // chain.
        if (!mRunning) {
            mRunning = true;
            mStartTime = SystemClock.uptimeMillis();
            mParent.post(mFrame);
        }
    }

    @Override
    public void stop() {
        mRunning = false;
        mParent.removeCallbacks(mFrame);
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }
}
