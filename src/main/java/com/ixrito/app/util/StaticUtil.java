/*
 * Each check compares the running SDK level with the named release, so it is true on that release
 * and every later one.
 */
package com.ixrito.app.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class StaticUtil {

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
