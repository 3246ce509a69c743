/*
 * Adapts Appnext native ads to MoPub's custom-event native interface. loadNativeAd checks that the
 * context is an Activity and that the server extras carry a non-empty placement id, then hands the
 * id to a forwarding ad that asks the Appnext API for one ad. When Appnext answers, the forwarder
 * copies title, description and image URL into its base-class fields and pre-caches the non-null
 * image URLs. Only after that does it report success to the MoPub listener. Impressions and clicks
 * go back to Appnext through the same API instance that loaded the ad.
 */
package com.mopub.nativeads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

import com.appnext.appnextsdk.API.AppnextAPI;
import com.appnext.appnextsdk.API.AppnextAd;
import com.appnext.appnextsdk.API.AppnextAdRequest;
import com.ixrito.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppnextNative extends CustomEventNative {
    /**
     * Server-extras key whose value is passed to AppnextAPI as the placement id.
     */
    private static final String APP_ID_KEY = "placement_id";
    @Override
    protected void loadNativeAd(final Context context,
                                final CustomEventNative.CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                final Map<String, String> serverExtras) {

        // A non-Activity context is rejected as a configuration error before the extras are read,
        // so no request is made.
        if (!(context instanceof Activity)){
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        } else if (extrasAreValid(serverExtras)) {
            final String placementID = serverExtras.get(APP_ID_KEY);
            AppNextForwardingNativeAd appnextForwarder = new AppNextForwardingNativeAd(context, placementID, customEventNativeListener);
            appnextForwarder.loadAd();

        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }
    //region Check nubmers and ids
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
            final String placementID = serverExtras.get(APP_ID_KEY);
            // Both a missing key (null) and an empty value count as invalid; for example a
            // placement_id of "" fails and ends in NATIVE_ADAPTER_CONFIGURATION_ERROR.
            return (placementID != null && placementID.length() > 0);
    }

    //endregion Check nubmers and ids

    public static class AppNextForwardingNativeAd
            extends
            BaseForwardingNativeAd implements AppnextAPI.AppnextAdListener {
        // Instance Variables
        private final Context mContext;
        private final CustomEventNativeListener mCustomEventNativeListener;
        private String mPlacementID;
        /**
         * Created in loadAd and reused by prepare and handleClick for impression and click
         * reporting.
         */
        private AppnextAPI mAppNextAPI;
        /**
         * Stays null until onAdsLoaded receives a non-empty list, so prepare and handleClick do
         * nothing before then.
         */
        private AppnextAd mAppNextAd;

        AppNextForwardingNativeAd(final Context context, String placementID, CustomEventNativeListener customEventNativeListener) {
            // Only the application context is kept, so the forwarder holds no reference to the
            // Activity it was created from.
            mContext = context.getApplicationContext();
            mPlacementID = placementID;
            this.mCustomEventNativeListener = customEventNativeListener;
        }
        void loadAd() {


            mAppNextAPI = new AppnextAPI(this.mContext, this.mPlacementID);
            mAppNextAPI.setAdListener(this);
            mAppNextAPI.setTrackImpression(true);
            // Requests a single ad; onAdsLoaded uses only the first element of the result in any
            // case.
            mAppNextAPI.loadAds(new AppnextAdRequest().setCount(1));
        }

        @Override
        public void onAdsLoaded(ArrayList<AppnextAd> appnextAds) {
            // A null or empty result list is reported as an UNSPECIFIED failure.
            if (appnextAds != null && appnextAds.size() > 0) {
                mAppNextAd = appnextAds.get(0);

                setTitle(mAppNextAd.getAdTitle());
                setText(mAppNextAd.getAdDescription());
                setMainImageUrl(mAppNextAd.getImageURL());
                // The call-to-action label comes from an app string resource, not from the ad.
                setCallToAction(mContext.getString(R.string.action_more));

                final List<String> imageUrls = new ArrayList<String>();

                // Only non-null URLs go into the pre-cache list; with just a main image set, the
                // list has one entry.
                String mainImageUrl = getMainImageUrl();
                if(mainImageUrl != null)
                {
                    imageUrls.add(getMainImageUrl());
                }

                String iconUrl = getIconImageUrl();
                if(iconUrl != null)
                {
                    imageUrls.add(getIconImageUrl());
                }

                // Success is signalled only after the images are cached; a caching failure passes
                // its own error code through unchanged.
                preCacheImages(mContext, imageUrls, new ImageListener() {
                    @Override
                    public void onImagesCached() {
                        mCustomEventNativeListener.onNativeAdLoaded(AppNextForwardingNativeAd.this);
                    }

                    @Override
                    public void onImagesFailedToCache(NativeErrorCode errorCode) {
                        mCustomEventNativeListener.onNativeAdFailed(errorCode);
                    }
                });
            } else {
                mCustomEventNativeListener.
                        onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onError(String error) {
            // The Appnext error text is dropped; every error maps to UNSPECIFIED.
            mCustomEventNativeListener.
                    onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
        }

        @Override
        public void recordImpression() {
            super.recordImpression();
        }

        @Override
        public void destroy() {
        }


        @Override
        public void prepare(final View view) {
            super.prepare(view);
            // The impression is reported to Appnext when a view is prepared, not in
            // recordImpression; nothing is sent if no ad has loaded.
            if(mAppNextAd != null)
                mAppNextAPI.adImpression(mAppNextAd);
        }

        @Override
        public void handleClick(@Nullable final View _view) {
            // The click goes to Appnext for the loaded ad; super.handleClick is not called here.
            if(mAppNextAd != null)
                mAppNextAPI.adClicked(mAppNextAd);
        }

        @Override
        public void clear(final View view) {
            super.clear(view);
        }
    }
}
