package com.ixrito.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The Class FadeImageView
 */
public class FadeImageView extends ImageView {

    /** The Constant FADE_IN_TIME. */
    private static final int FADE_IN_TIME = 300;

    /** The m fade time. */
    private int mFadeTime = FADE_IN_TIME;

    /** The m animation. */
    private boolean mAnimation = false;

    public FadeImageView(Context _context) {
        super(_context);
    }

    public FadeImageView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
    }

    public FadeImageView(Context _context, AttributeSet _attrs, int _defStyle) {
        super(_context, _attrs, _defStyle);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
     */
    @Override
    public void setImageDrawable(Drawable _drawable) {
        // A fade runs only when animation is on and an image is already showing. The first image,
        // or any image with animation off, is set immediately.
        if (mAnimation && getDrawable() != null) {
            // Fades the new image in over a transparent start, while the old image stays visible
            // underneath as the background.
            TransitionDrawable td = new TransitionDrawable(new Drawable[] {new ColorDrawable(Color.TRANSPARENT), _drawable});
            // setBackgroundDrawable is deprecated on newer API levels but still works.
            setBackgroundDrawable(getDrawable());
            super.setImageDrawable(td);
            td.startTransition(mFadeTime);

            // Removes the old image from the background 200 ms after the fade should end, for
            // example at 500 ms with the default 300 ms fade time. Until then the old image still
            // shows behind the new one.
            new Handler().postDelayed(new Runnable() {
                /*
                 * (non-Javadoc)
                 * 
                 * @see java.lang.Runnable#run()
                 */
                @Override
                public void run() {
                    setBackgroundDrawable(null);
                }

            }, mFadeTime + 200);
        } else {
            super.setImageDrawable(_drawable);
        }
    }

    /**
     * Checks if is animation.
     * 
     * @return true, if successful
     */
    public boolean isAnimation() {
        return mAnimation;
    }

    /**
     * Sets the animation.
     * 
     * @param animation the new animation
     */
    public void setAnimation(boolean animation) {
        mAnimation = animation;
    }

    /**
     * Gets the fade time.
     * 
     * @return the fade time
     */
    public int getFadeTime() {
        return mFadeTime;
    }

    /**
     * Sets the fade time.
     * 
     * @param fadeTime the new fade time
     */
    public void setFadeTime(int fadeTime) {
        // Applies only to transitions started after this call. A transition that is already
        // running keeps its duration.
        mFadeTime = fadeTime;
    }

}
