package com.ixrito.app.activities.util;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system bars of an activity through its anchor view and tells a listener
 * when they change. Flag 2 hides the status bar; flag 4 (with 2, so 6) also hides the navigation
 * bar.
 */
public class SystemUiHider {

    private static final int FLAG_FULLSCREEN = 0x2;
    private static final int FLAG_HIDE_NAVIGATION = 0x4;

    private final View mAnchorView;
    private final int mFlags;
    private boolean mVisible = true;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private SystemUiHider(View _anchorView, int _flags) {
        mAnchorView = _anchorView;
        mFlags = _flags;
    }

    public static SystemUiHider getInstance(Activity _activity, View _anchorView, int _flags) {
        return new SystemUiHider(_anchorView, _flags);
    }

    /**
     * Follows the bars when the system brings them back by itself, for example after a swipe.
     */
    public void setup() {
        mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int _visibility) {
                if (!mVisible && (_visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    changeVisibility(true);
                }
            }
        });
    }

    public void hide() {
        int hide = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if ((mFlags & FLAG_FULLSCREEN) != 0) hide |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if ((mFlags & FLAG_HIDE_NAVIGATION) != 0) hide |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        mAnchorView.setSystemUiVisibility(hide);
        changeVisibility(false);
    }

    public void show() {
        mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        changeVisibility(true);
    }

    public void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener _listener) {
        mOnVisibilityChangeListener = _listener;
    }

    private void changeVisibility(boolean _visible) {
        mVisible = _visible;
        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(_visible);
        }
    }
}
