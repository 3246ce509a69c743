package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' Tracker: holds the tracker's fields ("&tid" is the tracker id,
 * "&cd" the screen name) and writes each hit it is sent, with those fields, to the Android log.
 */
public class Tracker {

    private static final String TAG = "GoogleAnalytics";

    private final Map<String, String> mParams = new HashMap<String, String>();

    Tracker(String trackingId) {
        mParams.put("&tid", trackingId);
    }

    public String get(String key) {
        return mParams.get(key);
    }

    public void setScreenName(String screenName) {
        mParams.put("&cd", screenName);
        Log.i(TAG, "setScreenName " + screenName);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, "enableAdvertisingIdCollection " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, "enableAutoActivityTracking " + enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, "enableExceptionReporting " + enabled);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mParams);
        hit.putAll(params);
        Log.i(TAG, "send " + hit);
    }
}
