package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's CustomEventNative: the base of a network adapter, which MoPub calls
 * with the server extras of the ad unit and which answers through the listener.
 */
public abstract class CustomEventNative {

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(BaseForwardingNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
                                         Map<String, Object> localExtras, Map<String, String> serverExtras);
}
