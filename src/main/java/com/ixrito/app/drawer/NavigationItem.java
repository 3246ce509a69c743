package com.ixrito.app.drawer;

/**
 * One drawer row: its text and its icon; an icon of -1 means none.
 */
public class NavigationItem {
    private final String mText;
    private final int mDrawable;

    public NavigationItem(String _text, int _drawable) {
        mText = _text;
        mDrawable = _drawable;
    }

    public String getText() {
        return mText;
    }

    public int getDrawable() {
        return mDrawable;
    }
}
