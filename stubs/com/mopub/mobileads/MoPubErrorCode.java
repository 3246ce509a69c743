package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's MoPubErrorCode: the one error the stand-in interstitial reports.
 */
public enum MoPubErrorCode {
    NETWORK_NO_FILL
}
