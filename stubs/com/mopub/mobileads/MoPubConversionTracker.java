package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MoPub SDK's MoPubConversionTracker: the app open is written to the log, not
 * reported anywhere.
 */
public class MoPubConversionTracker {

    public void reportAppOpen(Context context) {
        Log.i("MoPub", "reportAppOpen " + context.getPackageName());
    }
}
