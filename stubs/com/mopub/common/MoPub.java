package com.mopub.common;

import android.app.Activity;

/**
 * Stand-in for the MoPub SDK's MoPub class. No ad is served, so the location settings and the
 * activity lifecycle calls have nothing to act on.
 */
public class MoPub {

    public enum LocationAwareness { TRUNCATED }

    public static void setLocationAwareness(LocationAwareness locationAwareness) {
    }

    public static void setLocationPrecision(int precision) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
