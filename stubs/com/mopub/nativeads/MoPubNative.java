package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the MoPub SDK's MoPubNative. It serves no ad: every request answers "no fill" to
 * the network listener on the main thread.
 */
public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeResponse nativeResponse);

        void onNativeFail(NativeErrorCode errorCode);
    }

    public interface MoPubNativeEventListener {
        void onNativeImpression(View view);

        void onNativeClick(View view);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MoPubNativeNetworkListener mMoPubNativeNetworkListener;
    // Given to the NativeResponse of a loaded ad; with no ad served it is never called.
    private MoPubNativeEventListener mMoPubNativeEventListener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener moPubNativeNetworkListener) {
        mMoPubNativeNetworkListener = moPubNativeNetworkListener;
    }

    public void setNativeEventListener(MoPubNativeEventListener moPubNativeEventListener) {
        mMoPubNativeEventListener = moPubNativeEventListener;
    }

    public void makeRequest(RequestParameters requestParameters) {
        makeRequest(requestParameters, null);
    }

    public void makeRequest(RequestParameters requestParameters, Integer sequenceNumber) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mMoPubNativeNetworkListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
    }
}
