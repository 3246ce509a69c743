/*
 * Nothing leaves the device here, unlike Fabric's Answers, which sends each event to its analytics
 * service.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Fabric's Answers: each event it is given goes to the Android log.
 */
public class Answers {

    private static final String TAG = "Answers";
    private static final Answers sInstance = new Answers();

    public static Answers getInstance() {
        return sInstance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "logCustom " + event);
    }

    public void logInvite(InviteEvent event) {
        Log.i(TAG, "logInvite " + event);
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, "logLogin " + event);
    }

    public void logShare(ShareEvent event) {
        Log.i(TAG, "logShare " + event);
    }

    public void logContentView(ContentViewEvent event) {
        Log.i(TAG, "logContentView " + event);
    }

    public void logRating(RatingEvent event) {
        Log.i(TAG, "logRating " + event);
    }
}
