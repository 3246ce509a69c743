package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Crashlytics: the keys and exceptions it is given go to the Android log.
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
