package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK's MoPubNativeAdLoadedListener: told where an ad was placed in or
 * removed from a list.
 */
public interface MoPubNativeAdLoadedListener {
    void onAdLoaded(int position);

    void onAdRemoved(int position);
}
