package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAd (of the SDK version whose native ads declare
 * the obfuscated zzaH()), the base of the content and app install ads.
 */
public abstract class NativeAd {

    public static abstract class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    protected abstract Object zzaH();
}
