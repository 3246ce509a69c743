package com.mopub.nativeads;

/**
 * Stand-in for the MoPub SDK's NativeErrorCode: the codes the app's custom events and the
 * stand-ins report.
 */
public enum NativeErrorCode {
    UNSPECIFIED,
    NETWORK_INVALID_REQUEST,
    NETWORK_INVALID_STATE,
    NETWORK_TIMEOUT,
    NETWORK_NO_FILL,
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    IMAGE_DOWNLOAD_FAILURE
}
