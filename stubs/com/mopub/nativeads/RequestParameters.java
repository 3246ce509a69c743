package com.mopub.nativeads;

import java.util.EnumSet;

/**
 * Stand-in for the MoPub SDK's RequestParameters: holds the assets a native request asks for.
 */
public class RequestParameters {

    /**
     * Fewer constants than MoPub's enum, which also lists ICON_IMAGE and STAR_RATING.
     */
    public enum NativeAdAsset { TITLE, TEXT, MAIN_IMAGE, CALL_TO_ACTION_TEXT }

    private final EnumSet<NativeAdAsset> mDesiredAssets;

    private RequestParameters(Builder builder) {
        mDesiredAssets = builder.mDesiredAssets;
    }

    public static class Builder {
        private EnumSet<NativeAdAsset> mDesiredAssets;

        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            mDesiredAssets = desiredAssets;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
