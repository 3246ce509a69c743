package com.adjust.sdk;

import android.util.Log;

/**
 * Stand-in for the Adjust SDK: the start, the session calls and the events it is given go to the
 * Android log.
 */
public class Adjust {

    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig adjustConfig) {
        Log.i(TAG, "onCreate " + adjustConfig);
    }

    public static void onResume() {
        Log.d(TAG, "onResume");
    }

    public static void onPause() {
        Log.d(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent adjustEvent) {
        Log.i(TAG, "trackEvent " + adjustEvent);
    }
}
