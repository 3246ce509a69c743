package com.ixrito.app;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Predicate;

/**
 * What an activity shows on the screen.
 */
public class Screen {

    /**
     * The card list the user sees (the selected tab's page), or null while there is none.
     */
    public static RecyclerView cards(Activity _activity) {
        return (RecyclerView) find(_activity.getWindow().getDecorView(), view -> view instanceof RecyclerView && onScreen(view));
    }

    /**
     * True when _view is shown and some of it lies on the screen (not on a page beside it).
     */
    public static boolean onScreen(View _view) {
        return _view.isShown() && _view.getGlobalVisibleRect(new Rect());
    }

    /**
     * The first view of the tree under _view, in drawing order, that _wanted accepts, or null.
     */
    public static View find(View _view, Predicate<View> _wanted) {
        if (_wanted.test(_view)) {
            return _view;
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                View found = find(((ViewGroup) _view).getChildAt(i), _wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
