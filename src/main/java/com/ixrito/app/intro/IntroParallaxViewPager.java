package com.ixrito.app.intro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Intro pager whose background picture pans more slowly than the pages: each page shows a slice
 * of the picture as high as the pager, and the slices of neighbouring pages overlap.
 */
public class IntroParallaxViewPager extends ViewPager {

    private Bitmap mBackground;
    private float mOverlap = 0.5f;
    private final Rect mSource = new Rect();
    private final Rect mDestination = new Rect();

    public IntroParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the drawable resource as the panning picture instead of a fixed background.
     */
    @Override
    public void setBackgroundResource(int resid) {
        mBackground = BitmapFactory.decodeResource(getResources(), resid);
        invalidate();
    }

    /**
     * The share of one page's slice that the next page's slice shares; 0.8 moves the picture by a
     * fifth of a slice per page.
     */
    public void setOverlapPercentage(float _overlap) {
        mOverlap = _overlap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBackground != null && getWidth() > 0 && getHeight() > 0) {
            int sliceWidth = Math.min(mBackground.getWidth(), Math.round((float) getWidth() * mBackground.getHeight() / getHeight()));
            float pages = (float) getScrollX() / getWidth();
            int left = Math.min(Math.round(pages * (1f - mOverlap) * sliceWidth), mBackground.getWidth() - sliceWidth);
            mSource.set(left, 0, left + sliceWidth, mBackground.getHeight());
            // The canvas scrolls with the pages, so the picture is placed at the scroll offset.
            mDestination.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
            canvas.drawBitmap(mBackground, mSource, mDestination, null);
        }
        super.onDraw(canvas);
    }
}
