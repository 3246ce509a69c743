/*
 * Adapts Google Mobile Ads native ads, both app-install and content formats, to MoPub's
 * custom-event native interface. loadNativeAd checks for a non-empty placement id and starts a
 * forwarding ad. That ad builds an AdLoader with itself as listener for both formats, plus an
 * anonymous AdListener relaying each lifecycle event to the forwarder's same-named method.
 * Whichever format arrives, its text, images and call to action are copied into base-class fields.
 * The non-null image URLs are then pre-cached before MoPub hears of the load. Load errors become
 * NativeErrorCode values, and opened and left-application events become impression and click
 * notifications.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.ixrito.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleNative extends CustomEventNative {

    /**
     * Server-extras key whose value is used as the ad unit id for the AdLoader.
     */
    private static final String PLACEMENT_ID_KEY = "placement_id";
    /**
     * This flag is not read anywhere.
     */
    private static final boolean FAKE = true;

    @Override
    protected void loadNativeAd(final Context context,
                                final CustomEventNative.CustomEventNativeListener customEventNativeListener,
                                final Map<String, Object> localExtras,
                                final Map<String, String> serverExtras) {

            // Any context type is accepted here; only the placement id is checked, and a missing
            // or empty one fails with NATIVE_ADAPTER_CONFIGURATION_ERROR before any request.
            if (extrasAreValid(serverExtras)) {
                final String placementID = serverExtras.get(PLACEMENT_ID_KEY);
                GoogleForwardingNativeAd googleNativeForwarder = new GoogleForwardingNativeAd(context, placementID, customEventNativeListener);
                googleNativeForwarder.loadAd();

            } else {
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            }
    }
    //region Check nubmers and ids
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        final String placementID = serverExtras.get(PLACEMENT_ID_KEY);
        return (placementID != null && placementID.length() > 0);
    }

    //endregion Check nubmers and ids

    public static class GoogleForwardingNativeAd
        extends
        BaseForwardingNativeAd implements NativeAppInstallAd.OnAppInstallAdLoadedListener, NativeContentAd.OnContentAdLoadedListener, AdListener {
        // Instance Variables
        private final Context mContext;
        private final CustomEventNativeListener mCustomEventNativeListener;
        private String mPlacementID;

        private AdLoader mAdLoader;
        /**
         * Set by onAppInstallAdLoaded; isNativAppInstallAd tests it.
         */
        private NativeAppInstallAd mNativeAppInstallAd;
        /**
         * Set by onContentAdLoaded; isNativContentAd tests it.
         */
        private NativeContentAd mNativeContentAd;
        private PublisherAdRequest mAdRequest;
        private com.google.android.gms.ads.AdListener mAdListener;
        private View mRegiseredView;
        private NativeAdView mNativAdView;

        GoogleForwardingNativeAd(final Context context, String placementID, CustomEventNativeListener customEventNativeListener) {
            // The application context is stored and used both for the AdLoader and for image
            // pre-caching.
            mContext = context.getApplicationContext();
            mPlacementID = placementID;
            this.mCustomEventNativeListener = customEventNativeListener;
        }
        void loadAd() {


              // Asks the SDK for image URLs rather than downloaded drawables, and for more than
              // one image; those URLs feed preCacheImages after a load.
              final NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .setRequestMultipleImages(true)
                    .build();

            // The SDK's AdListener is an abstract class, so this anonymous subclass bridges each
            // callback to the forwarder's method of the same name from the local AdListener
            // interface.
            mAdListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    GoogleForwardingNativeAd.this.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    GoogleForwardingNativeAd.this.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    GoogleForwardingNativeAd.this.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    GoogleForwardingNativeAd.this.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    GoogleForwardingNativeAd.this.onAdLoaded();
                }
            };

            // Registers this forwarder for both native formats, so a result arrives at
            // onAppInstallAdLoaded or onContentAdLoaded, while load failures arrive through
            // mAdListener.
            mAdLoader = new AdLoader.Builder(mContext, mPlacementID)
                    .withNativeAdOptions(adOptions)
                    .forAppInstallAd(this)
                    .forContentAd(this)
                    .withAdListener(mAdListener)
                    .build();

            String deviceid = "359521062499514";
            // Marks the emulator and one device id as test devices and turns on manual impression
            // reporting for the request.
            mAdRequest = new PublisherAdRequest.Builder()
                    .addTestDevice(PublisherAdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice(deviceid)
                    .setManualImpressionsEnabled(true)
                    .build();
            mAdLoader.loadAd(mAdRequest);
        }


        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            // A null ad is reported as NETWORK_INVALID_STATE.
            if (nativeContentAd == null) {
                mCustomEventNativeListener.onNativeAdFailed(
                        NativeErrorCode.NETWORK_INVALID_STATE);
            } else {

                mNativeContentAd = nativeContentAd;

                setTitle(mNativeContentAd.getHeadline().toString());
                setText(mNativeContentAd.getBody().toString());
                NativeAd.Image coverImage = null;
                if (mNativeContentAd.getImages() != null && mNativeContentAd.getImages().size() > 0)
                    coverImage = mNativeContentAd.getImages().get(0);
                NativeAd.Image icon = mNativeContentAd.getLogo();
                // The first image becomes the main image; the logo takes its place only when there
                // is no cover image at all. For example, no images plus a logo URI gives main and
                // icon the same URL, queued twice for caching, while a cover image whose URI is
                // null leaves the main URL null.
                setMainImageUrl((coverImage != null && coverImage.getUri() != null) ? coverImage.getUri().toString() : null);
                if(coverImage == null && icon != null && icon.getUri() != null)
                    setMainImageUrl(icon.getUri().toString());

                setIconImageUrl((icon != null && icon.getUri() != null) ? icon.getUri().toString() : null);
                setCallToAction(mNativeContentAd.getCallToAction().toString());


                // Null URLs are left out, so the list holds zero, one or two entries.
                final List<String> imageUrls = new ArrayList<String>();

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

                // Success reaches the MoPub listener only after the listed images are cached; a
                // caching error is passed on unchanged.
                preCacheImages(mContext, imageUrls, new ImageListener() {
                    @Override
                    public void onImagesCached() {
                        mCustomEventNativeListener.onNativeAdLoaded
                            (
                                GoogleForwardingNativeAd.this
                            );
                    }

                    @Override
                    public void onImagesFailedToCache(NativeErrorCode errorCode) {
                        mCustomEventNativeListener.onNativeAdFailed(errorCode);
                    }
                });
            }
        }
        @Override
        public void recordImpression() {
            super.recordImpression();
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            if (nativeAppInstallAd == null) {
                mCustomEventNativeListener.onNativeAdFailed(
                        NativeErrorCode.NETWORK_INVALID_STATE);
            } else {

                mNativeAppInstallAd = nativeAppInstallAd;

                setTitle(mNativeAppInstallAd.getHeadline().toString());
                setText(mNativeAppInstallAd.getBody().toString());
                NativeAd.Image coverImage = null;
                if (mNativeAppInstallAd.getImages() != null && mNativeAppInstallAd.getImages().size() > 0)
                    coverImage = mNativeAppInstallAd.getImages().get(0);
                // There is no logo fallback on this path: without a cover image the main URL stays
                // null.
                setMainImageUrl(coverImage == null ? null : coverImage.getUri().toString());
                NativeAd.Image icon = mNativeAppInstallAd.getIcon();
                setIconImageUrl(icon != null ? icon.getUri().toString() : null);
                setCallToAction(mNativeAppInstallAd.getCallToAction().toString());
                // App-install ads also carry a star rating, which is passed straight to the base
                // class.
                setStarRating(nativeAppInstallAd.getStarRating());

                final List<String> imageUrls = new ArrayList<String>();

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

                preCacheImages(mContext, imageUrls, new ImageListener() {
                    @Override
                    public void onImagesCached() {
                        mCustomEventNativeListener.onNativeAdLoaded
                                (
                                        GoogleForwardingNativeAd.this
                                );
                    }

                    @Override
                    public void onImagesFailedToCache(NativeErrorCode errorCode) {
                        mCustomEventNativeListener.onNativeAdFailed(errorCode);
                    }
                });
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Maps Google error constants onto MoPub codes. ERROR_CODE_NO_FILL becomes
            // NETWORK_NO_FILL and ERROR_CODE_NETWORK_ERROR becomes NETWORK_TIMEOUT.
            // ERROR_CODE_INVALID_REQUEST becomes NETWORK_INVALID_REQUEST, and internal errors and
            // any unknown code become UNSPECIFIED.
            switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    mCustomEventNativeListener.onNativeAdFailed(
                            NativeErrorCode.UNSPECIFIED);
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    mCustomEventNativeListener.onNativeAdFailed(
                            NativeErrorCode.NETWORK_INVALID_REQUEST);
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    mCustomEventNativeListener.onNativeAdFailed(
                            NativeErrorCode.NETWORK_TIMEOUT);
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    mCustomEventNativeListener.onNativeAdFailed(
                            NativeErrorCode.NETWORK_NO_FILL);
                    break;
                default:
                    mCustomEventNativeListener.onNativeAdFailed(
                            NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdLeftApplication() {
            // Leaving the app after a tap is reported to MoPub as a click.
            notifyAdClicked();
        }

        @Override
        public void onAdOpened() {
            // The ad opening is reported to MoPub as an impression.
            notifyAdImpressed();
        }

        /**
         * The loaded ad itself arrives through the format-specific callbacks, so this general
         * callback has nothing to add.
         */
        @Override
        public void onAdLoaded() {


        }

        @Override
        public void destroy() {
        }

        /**
         * True once onContentAdLoaded has stored a non-null content ad.
         */
        public boolean isNativContentAd() {
            return (mNativeContentAd != null);
        }
        /**
         * True once onAppInstallAdLoaded has stored a non-null app-install ad.
         */
        public boolean isNativAppInstallAd() {
            return (mNativeAppInstallAd != null);
        }


        @Override
        public void prepare(final View view) {

        }

        @Override
        public void handleClick(@Nullable final View _view) {
            // Click handling is left to the base class; clicks reach MoPub through
            // onAdLeftApplication instead.
            super.handleClick(_view);
        }

        @Override
        public void clear(final View view) {
        }

        /**
         * Builds a content ad with a fixed headline, body, image, logo and call to action. It then
         * passes that ad to onContentAdLoaded, so it follows the same field-copying and caching
         * path as a real content ad.
         */
        private void createFakeAd()
        {
            NativeContentAd ad = new NativeContentAd() {
                @Override
                public CharSequence getHeadline() {
                    return "Title of test Ad 25 chars";
                }

                @Override
                public List<Image> getImages() {
                    List<Image> list = new ArrayList<Image>(1);
                   Image image = new Image() {
                        @Override
                        public Drawable getDrawable() {
                            return null;
                        }

                        @Override
                        public Uri getUri() {
                            return Uri.parse("https://pbs.twimg.com/profile_images/495329573437841408/_nwNN1mq_400x400.png");
                        }
                    };
                    list.add(image);
                    return list;
                }

                @Override
                public CharSequence getBody() {
                    return "This is the body text of a content test ad NativeContentAd. This text can be 90 chars long";
                }

                @Override
                public Image getLogo() {
                    return new Image() {
                        @Override
                        public Drawable getDrawable() {
                            return null;
                        }

                        @Override
                        public Uri getUri() {
                            return Uri.parse("https://pbs.twimg.com/profile_images/495329573437841408/_nwNN1mq_400x400.png");
                        }
                    };
                }

                @Override
                public CharSequence getCallToAction() {
                    return "call to action";
                }

                @Override
                public CharSequence getAdvertiser() {
                    return "admob";
                }

                @Override
                protected Object zzaH() {
                    return null;
                }
            };
            onContentAdLoaded(ad);
        }

        /**
         * Inflates google_ads_native_content_layout without a parent, so the caller must attach
         * it; the same layout is returned whichever format was loaded.
         */
        public View createLayout(final Context context)
        {
            final LayoutInflater inflater = LayoutInflater.from(context);
            if(this.isNativContentAd()){

            }
            return inflater.inflate(R.layout.google_ads_native_content_layout, null);
        }
    }

    /**
     * Mirrors the SDK AdListener callbacks, letting GoogleForwardingNativeAd implement them and
     * the anonymous listener in loadAd forward each event by name.
     */
    public interface AdListener {

        void onAdClosed();

        void onAdFailedToLoad(int errorCode);

        void onAdLeftApplication();

        void onAdLoaded();

        void onAdOpened();
    }
}
