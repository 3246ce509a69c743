/*
 * Every frame is drawn from mProgress and mThumbEnabled alone: a faint full circle, the accent arc
 * swept 360 times the progress from the top, and, when enabled, a dot at the arc's end. The paints
 * are set once in the constructor, with a stroke of 4 dp times the screen density; the setters
 * only store and invalidate.
 */
package com.ixrito.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A ring that fills clockwise from the top for a progress of 0 to 1, in the theme's accent colour,
 * with an optional round thumb at the end of the filled arc.
 */
public class HoloCircularProgressBar extends View {

    private static final float STROKE_DP = 4f;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRing = new RectF();
    private float mProgress;
    private boolean mThumbEnabled;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) ? accent.data : Color.WHITE;
        float stroke = STROKE_DP * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(stroke);
        // The track is the accent colour at alpha 60 of 255, so it shows as a faint ring under the
        // progress.
        mBackgroundPaint.setColor(Color.argb(60, Color.red(color), Color.green(color), Color.blue(color)));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(color);
        mThumbPaint.setColor(color);
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * The value is stored as given: above 1 the arc covers the whole ring, below 0 it sweeps
     * anticlockwise.
     */
    public void setProgress(float _progress) {
        mProgress = _progress;
        invalidate();
    }

    public void setThumbEnabled(boolean _enabled) {
        mThumbEnabled = _enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mProgressPaint.getStrokeWidth();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Leaves room for the thumb, which is twice as wide as the ring.
        float radius = Math.min(centerX, centerY) - stroke;
        mRing.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawCircle(centerX, centerY, radius, mBackgroundPaint);
        canvas.drawArc(mRing, -90f, 360f * mProgress, false, mProgressPaint);
        if (mThumbEnabled) {
            // Canvas angles grow clockwise from three o'clock, so the -90 matches the arc's start
            // at the top; progress 0.25 gives 0 degrees, putting the thumb at the ring's right.
            double angle = Math.toRadians(360f * mProgress - 90f);
            canvas.drawCircle(centerX + radius * (float) Math.cos(angle), centerY + radius * (float) Math.sin(angle), stroke, mThumbPaint);
        }
    }
}
