package com.mopub.nativeads;

import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the MoPub SDK's NativeResponse: what MoPub hands the app for one loaded native
 * ad. It wraps the forwarding ad of the network that served it, passes the view calls on to that
 * ad and tells the event listener of the impression (once) and of each click, as the SDK does.
 * getNativAd() gives the wrapped forwarding ad.
 */
public class NativeResponse {

    private final BaseForwardingNativeAd mNativeAd;
    private MoPubNative.MoPubNativeEventListener mMoPubNativeEventListener;
    private boolean mRecordedImpression;

    public NativeResponse(BaseForwardingNativeAd nativeAd, MoPubNative.MoPubNativeEventListener moPubNativeEventListener) {
        mNativeAd = nativeAd;
        mMoPubNativeEventListener = moPubNativeEventListener;
        // Impressions and clicks the network reports by itself count like those of the app.
        mNativeAd.setNativeEventListener(new BaseForwardingNativeAd.NativeEventListener() {
            @Override
            public void onAdImpressed() {
                recordImpression(null);
            }

            @Override
            public void onAdClicked() {
                handleClick(null);
            }
        });
    }

    public Object getNativAd() {
        return mNativeAd;
    }

    public String getTitle() {
        return mNativeAd.getTitle();
    }

    public String getText() {
        return mNativeAd.getText();
    }

    public String getCallToAction() {
        return mNativeAd.getCallToAction();
    }

    public String getMainImageUrl() {
        return mNativeAd.getMainImageUrl();
    }

    public void setMoPubNativeEventListener(MoPubNative.MoPubNativeEventListener moPubNativeEventListener) {
        mMoPubNativeEventListener = moPubNativeEventListener;
    }

    public void loadMainImage(ImageView imageView) {
        Picasso.with(imageView.getContext()).load(getMainImageUrl()).into(imageView);
    }

    /**
     * A click on the prepared view is the ad's click.
     */
    public void prepare(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(v);
            }
        });
        mNativeAd.prepare(view);
    }

    public void recordImpression(View view) {
        if (mRecordedImpression) {
            return;
        }
        mRecordedImpression = true;
        mNativeAd.recordImpression();
        if (mMoPubNativeEventListener != null) {
            mMoPubNativeEventListener.onNativeImpression(view);
        }
    }

    public void handleClick(View view) {
        mNativeAd.handleClick(view);
        if (mMoPubNativeEventListener != null) {
            mMoPubNativeEventListener.onNativeClick(view);
        }
    }

    public void clear(View view) {
        view.setOnClickListener(null);
        mNativeAd.clear(view);
    }
}
