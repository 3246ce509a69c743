package com.appnext.appnextsdk.API;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for the Appnext native ads SDK's AppnextAPI. It serves no ad: every load answers the
 * listener's onError with "No Ads" on the main thread.
 */
public class AppnextAPI {

    public interface AppnextAdListener {
        void onAdsLoaded(ArrayList<AppnextAd> ads);

        void onError(String error);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AppnextAdListener mAdListener;

    public AppnextAPI(Context context, String placementId) {
    }

    public void setAdListener(AppnextAdListener adListener) {
        mAdListener = adListener;
    }

    public void setTrackImpression(boolean trackImpression) {
    }

    public void loadAds(AppnextAdRequest request) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onError("No Ads");
                }
            }
        });
    }

    public void adImpression(AppnextAd ad) {
        Log.i("Appnext", "adImpression " + ad.getAdTitle());
    }

    public void adClicked(AppnextAd ad) {
        Log.i("Appnext", "adClicked " + ad.getAdTitle());
    }
}
