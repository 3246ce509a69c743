package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Stand-in for the MoPub SDK's BaseForwardingNativeAd: the ad a custom event loads and hands to
 * MoPub, holding its texts and image urls. A NativeResponse wraps it and hears its impressions
 * and clicks.
 */
public abstract class BaseForwardingNativeAd {

    interface NativeEventListener {
        void onAdImpressed();

        void onAdClicked();
    }

    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    private String mTitle;
    private String mText;
    private String mMainImageUrl;
    private String mIconImageUrl;
    private String mCallToAction;
    private Double mStarRating;
    private NativeEventListener mNativeEventListener;

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }

    public String getMainImageUrl() {
        return mMainImageUrl;
    }

    public String getIconImageUrl() {
        return mIconImageUrl;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    protected final void setTitle(String title) {
        mTitle = title;
    }

    protected final void setText(String text) {
        mText = text;
    }

    protected final void setMainImageUrl(String mainImageUrl) {
        mMainImageUrl = mainImageUrl;
    }

    protected final void setIconImageUrl(String iconImageUrl) {
        mIconImageUrl = iconImageUrl;
    }

    protected final void setCallToAction(String callToAction) {
        mCallToAction = callToAction;
    }

    /**
     * Any value is stored as given, while the MoPub SDK keeps only ratings from 0 to 5 and drops
     * others.
     */
    protected final void setStarRating(Double starRating) {
        mStarRating = starRating;
    }

    void setNativeEventListener(NativeEventListener nativeEventListener) {
        mNativeEventListener = nativeEventListener;
    }

    public void prepare(View view) {
    }

    public void recordImpression() {
    }

    public void handleClick(View view) {
    }

    public void clear(View view) {
    }

    public void destroy() {
    }

    protected final void notifyAdImpressed() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdImpressed();
        }
    }

    protected final void notifyAdClicked() {
        if (mNativeEventListener != null) {
            mNativeEventListener.onAdClicked();
        }
    }

    /**
     * Fetches the images into Picasso's cache; the listener hears once, on the main thread, when
     * all are in or at the first that fails.
     */
    static void preCacheImages(Context context, List<String> imageUrls, final ImageListener imageListener) {
        if (imageUrls.isEmpty()) {
            imageListener.onImagesCached();
            return;
        }
        // The images go into Picasso's cache here, not into the SDK's own image cache.
        final int[] remaining = {imageUrls.size()};
        for (String url : imageUrls) {
            Picasso.with(context).load(url).fetch(new Callback() {
                @Override
                public void onSuccess() {
                    if (remaining[0] > 0 && --remaining[0] == 0) {
                        imageListener.onImagesCached();
                    }
                }

                @Override
                public void onError() {
                    if (remaining[0] > 0) {
                        remaining[0] = 0;
                        imageListener.onImagesFailedToCache(NativeErrorCode.IMAGE_DOWNLOAD_FAILURE);
                    }
                }
            });
        }
    }
}
