package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager whose page changes from code, such as a tab tap, glide over the pager's longest
 * settle time instead of a quick snap. It lives in this package to reach ViewPager's
 * package-private setCurrentItemInternal, which takes the velocity the glide time is worked out
 * from.
 */
public class SmoothViewPager extends ViewPager {

    /** The slowest velocity; ViewPager caps the settle time it gives at its maximum. */
    private static final int SLOW_VELOCITY = 1;

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, SLOW_VELOCITY);
    }
}
