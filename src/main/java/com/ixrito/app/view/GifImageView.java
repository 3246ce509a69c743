package com.ixrito.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays the GIF it is given as bytes, scaled to fit and centred; without a GIF it is a plain
 * ImageView.
 */
public class GifImageView extends ImageView {

    /** Frame time used for a GIF that gives no duration. */
    private static final int DEFAULT_DURATION = 1000;
    private Movie mMovie;
    private boolean mAnimating;
    private long mAnimationStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws through a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setBytes(byte[] _bytes) {
        mMovie = Movie.decodeByteArray(_bytes, 0, _bytes.length);
        invalidate();
    }

    public void startAnimation() {
        mAnimating = mMovie != null;
        mAnimationStart = 0;
        invalidate();
    }

    /**
     * Stops on the frame shown now.
     */
    public void stopAnimation() {
        mAnimating = false;
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void clear() {
        mAnimating = false;
        mMovie = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        if (mAnimating) {
            long now = SystemClock.uptimeMillis();
            if (mAnimationStart == 0) {
                mAnimationStart = now;
            }
            int duration = mMovie.duration() > 0 ? mMovie.duration() : DEFAULT_DURATION;
            mMovie.setTime((int) ((now - mAnimationStart) % duration));
        }
        float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
        canvas.save();
        canvas.translate((getWidth() - mMovie.width() * scale) / 2f, (getHeight() - mMovie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (mAnimating) {
            postInvalidateOnAnimation();
        }
    }
}
