package com.mopub.nativeads;

import android.view.View;

/**
 * Stand-in for MoPub's Facebook Audience Network adapter. Only its forwarding ad type is used by
 * the app (to tell Facebook ads apart); no Facebook ad is served.
 */
public class FacebookNative {

    public static class FacebookForwardingNativeAd extends BaseForwardingNativeAd {

        /**
         * The impression counts against the given view (the app passes the "sponsored" label).
         */
        public void recordImpression(View view) {
            notifyAdImpressed();
        }
    }
}
