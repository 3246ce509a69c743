package com.ixrito.app.util;

import android.app.Activity;

/**
 * Video ads of the main screen. Nothing in the app loads a video ad, so none is ever ready to
 * show and there is nothing to release.
 */
public class VideoAdUtilMainActivity {

    /**
     * Returns whether a video ad was shown; callers open the ad's own link when it was not.
     */
    public static boolean showUnityAd(Activity _activity) {
        return false;
    }

    public static void destroy(Activity _activity) {
    }
}
