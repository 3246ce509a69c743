package com.ixrito.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixrito.app.util.StaticUtil;

/**
 * A ImageView that has optional support for resizing the view
 * based on the aspect ratio of the dominant measurement (either
 * width or height).
 */
public class PreviewImageView extends ImageView {
    public static final int MEASUREMENT_WIDTH = 0;
    public static final int MEASUREMENT_HEIGHT = 1;

    private float aspectRatio = 1.0f;
    private boolean aspectRatioEnabled = false;
    private int dominantMeasurement = MEASUREMENT_WIDTH;

    // The last *specs we were measured with in onMeasure...
    private int mLastMeasureSpecWidth;
    /**
     * The raw MeasureSpec values from the last onMeasure call, stored exactly as passed in and not
     * decoded into sizes.
     */
    private int mLastMeasureSpecHeight;

    public PreviewImageView(Context context) {
        this(context, null);
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getLastMeasureSpecWidth() {
        return mLastMeasureSpecWidth;
    }

    public void setLastMeasureSpecWidth(int lastMeasureSpecWidth) {
        this.mLastMeasureSpecWidth = lastMeasureSpecWidth;
    }

    public int getLastMeasureSpecHeight() {
        return mLastMeasureSpecHeight;
    }

    public void setLastMeasureSpecHeight(int lastMeasureSpecHeight) {
        this.mLastMeasureSpecHeight = lastMeasureSpecHeight;
    }

    @Override
    public void onMeasure(final int widthMeasureSpec,
                          final int heightMeasureSpec) {
        // Save the last measure specs
        this.mLastMeasureSpecWidth = widthMeasureSpec;
        this.mLastMeasureSpecHeight = heightMeasureSpec;

        // The super call measures normally first, and the dominant side is then read from that
        // result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Do we maintain the aspect ratio?
        if (aspectRatioEnabled) {
            int newWidth;
            int newHeight;

            switch (dominantMeasurement) {
            case MEASUREMENT_WIDTH:

				/*
                 * Resize the height to maintain the aspect ratio with the (new) width.
				 */
                newWidth = getMeasuredWidth();
                // The ratio is height divided by width. For example, a width of 400 with a ratio
                // of 0.75 gives a height of 300.
                newHeight = (int) (newWidth * aspectRatio);

                break;

            case MEASUREMENT_HEIGHT:

                // Resize the width to maintain the aspect ratio with the (new) height.
                newHeight = getMeasuredHeight();
                // Here the ratio is width divided by height. For example, a height of 300 with a
                // ratio of 0.75 gives a width of 225. The same field means opposite things
                // depending on the dominant measurement.
                newWidth = (int) (newHeight * aspectRatio);

                break;

            default:

                throw new IllegalStateException("Unknown measurement with ID " + dominantMeasurement);
            }
            // getMaxHeight exists only from API level 16. On older versions the height is not
            // clamped.
            if (StaticUtil.hasJellyBean()) {
                if (newHeight > getMaxHeight())
                    newHeight = getMaxHeight();

                // The minimum is applied after the maximum, so if the minimum is larger than the
                // maximum, the minimum wins. The width is never adjusted to match a clamped
                // height.
                if (newHeight < getMinimumHeight())
                    newHeight = getMinimumHeight();

            }
            // Save the dimension
            setMeasuredDimension(newWidth, newHeight);
        }
    }

    /**
     * Get the aspect ratio being used.
     *
     * @return float value representing the aspect ratio.
     */
    public float getAspectRatio() {
        return aspectRatio;
    }

    /**
     * Set the aspect ratio to maintain for this view
     *
     * @param aspectRatio float that specifies the new aspect ratio to be used.
     */
    public void setAspectRatio(float aspectRatio) {
        // Changing the ratio does not request a new layout. It only takes effect the next time the
        // view is measured.
        this.aspectRatio = aspectRatio;


        if (aspectRatioEnabled) {
        }
    }

    /**
     * Get the status of the aspect ratio preservation.
     *
     * @return boolean value which specifies whether the aspect ratio is preserved.
     */
    public boolean getAspectRatioEnabled() {
        return aspectRatioEnabled;
    }

    /**
     * Set the status of the aspect ratio preservation.
     *
     * @param aspectRatioEnabled boolean which specifies whether the aspect ratio is to be preserved or not.
     */
    public void setAspectRatioEnabled(boolean aspectRatioEnabled) {
        // Takes effect only on the next measure pass.
        this.aspectRatioEnabled = aspectRatioEnabled;
    }

    /**
     * Get the dominant measurement currently being used
     *
     * @return integer representing the current dominant measurement, which will be one of
     *         MEASUREMENT_WIDTH or MEASUREMENT_HEIGHT
     */
    public int getDominantMeasurement() {
        return dominantMeasurement;
    }

    /**
     * Set the dominant measurement
     *
     * @param dominantMeasurement either MEASUREMENT_WIDTH or MEASUREMENT_HEIGHT
     * @throws IllegalArgumentException when an invalid measurement was specified.
     */
    public void setDominantMeasurement(int dominantMeasurement) {
        // Validity check
        if ((dominantMeasurement != MEASUREMENT_WIDTH)
                && (dominantMeasurement != MEASUREMENT_HEIGHT)) {
            throw new IllegalArgumentException("Invalid measurement type.");
        }

        // Only the two MEASUREMENT_ constants are accepted, which keeps the default branch in
        // onMeasure from being reached through this setter.
        this.dominantMeasurement = dominantMeasurement;
    }
}
