/*
 * Each method first asks StaticUtil.hasLollipop and only then touches the window transition,
 * status bar or scene-transition calls, which exist from Lollipop on. getInstance builds a new
 * wrapper on every call and caches nothing, so each wrapper holds only its own activity and shares
 * no state with others.
 */
package com.ixrito.app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.transition.Explode;
import android.view.View;
import android.view.WindowManager;

/**
 * Lollipop window effects for one activity; on older platforms each call does the plain thing or
 * nothing.
 */
public class LUtils {

    private final Activity mActivity;

    private LUtils(Activity _activity) {
        mActivity = _activity;
    }

    public static LUtils getInstance(Activity _activity) {
        return new LUtils(_activity);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setExplodeTransitionForActivity() {
        // TargetApi only quiets lint; this runtime check is what keeps older platforms from
        // reaching the Lollipop-only window methods below.
        if (StaticUtil.hasLollipop()) {
            mActivity.getWindow().setEnterTransition(new Explode());
            mActivity.getWindow().setExitTransition(new Explode());
        }
    }

    /**
     * Starts the activity for a result; given shared elements move across into it on Lollipop.
     */
    @SafeVarargs
    public final void startActivityWithTransition(Intent _intent, int _requestCode, Pair<View, String>... _sharedElements) {
        // With null or empty shared elements a scene transition would have nothing to move, so
        // that case takes the plain start, as older platforms do.
        if (StaticUtil.hasLollipop() && _sharedElements != null && _sharedElements.length > 0) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, _sharedElements);
            ActivityCompat.startActivityForResult(mActivity, _intent, _requestCode, options.toBundle());
        } else {
            mActivity.startActivityForResult(_intent, _requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColor(int _color) {
        if (StaticUtil.hasLollipop()) {
            // The window paints the status bar colour only when it draws the system bar
            // backgrounds itself, so the flag is added before the colour is set.
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mActivity.getWindow().setStatusBarColor(_color);
        }
    }
}
