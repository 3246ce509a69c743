package com.ixrito.app;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * What an activity shows on the screen.
 */
public class Screen {

    /**
     * The card list the user sees (the selected tab's page), or null while there is none.
     */
    public static RecyclerView cards(Activity _activity) {
        return shown(_activity.getWindow().getDecorView(), RecyclerView.class);
    }

    /**
     * True when _view is shown and some of it lies on the screen (not on a page beside it).
     */
    public static boolean onScreen(View _view) {
        return _view.isShown() && _view.getGlobalVisibleRect(new Rect());
    }

    private static <T extends View> T shown(View _view, Class<T> _type) {
        if (_type.isInstance(_view) && onScreen(_view)) {
            return _type.cast(_view);
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                T found = shown(((ViewGroup) _view).getChildAt(i), _type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
