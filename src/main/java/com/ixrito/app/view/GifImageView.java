package com.ixrito.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays the GIF it is given as bytes, scaled to fit and centred; without a GIF it is a plain
 * ImageView. From API 28 on the GIF is decoded by ImageDecoder into its drawable, before with Movie.
 */
public class GifImageView extends ImageView {

    /** Frame time used for a GIF that gives no duration. */
    private static final int DEFAULT_DURATION = 1000;
    private Movie mMovie;
    private Drawable mDrawable;
    private boolean mAnimating;
    private long mAnimationStart;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws through a software canvas only.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Throws IllegalArgumentException when API 28's decoder can't read the bytes.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public void setBytes(byte[] _bytes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                mDrawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(_bytes)));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
            setImageDrawable(mDrawable);
        } else {
            mMovie = Movie.decodeByteArray(_bytes, 0, _bytes.length);
        }
        invalidate();
    }

    public void startAnimation() {
        if (mDrawable instanceof Animatable) {
            ((Animatable) mDrawable).start();
        }
        mAnimating = mMovie != null || mDrawable instanceof Animatable;
        mAnimationStart = 0;
        invalidate();
    }

    /**
     * Stops on the frame shown now.
     */
    public void stopAnimation() {
        mAnimating = false;
        if (mDrawable instanceof Animatable) {
            ((Animatable) mDrawable).stop();
        }
    }

    public boolean isAnimating() {
        return mAnimating;
    }

    public void clear() {
        stopAnimation();
        mMovie = null;
        mDrawable = null;
        setImageDrawable(null);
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
