package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for Fabric: starting the kits (here Crashlytics) is written to the Android log.
 */
public class Fabric {

    private static final Logger sLogger = new Logger();

    public static void with(Context context, Object... kits) {
        Log.i("Fabric", "with " + Arrays.toString(kits));
    }

    public static Logger getLogger() {
        return sLogger;
    }

    public static class Logger {

        /**
         * Fabric's own log level; the stand-in writes only what it is given, so nothing is
         * filtered.
         */
        public void setLogLevel(int logLevel) {
        }
    }
}
