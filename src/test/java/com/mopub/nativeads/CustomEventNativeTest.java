/*
 * Runs the app's Appnext and Google custom events the way MoPub calls them and records the
 * outcome. load fills the server extras, calls loadNativeAd with mListener, then idles the main
 * looper, so answers the networks post there reach the listener before the checks. mListener
 * records each failure code in order and fails the test on any loaded ad.
 */
package com.mopub.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's MoPub custom events, called as MoPub calls them: loadNativeAd with the server extras
 * of the ad unit. The networks serve no ad, so each load ends in one failure.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomEventNativeTest {

    /**
     * JUnit builds a new test object for each test, so this list starts empty every time.
     */
    private final List<NativeErrorCode> mFailures = new ArrayList<NativeErrorCode>();
    private final CustomEventNative.CustomEventNativeListener mListener = new CustomEventNative.CustomEventNativeListener() {
        @Override
        public void onNativeAdLoaded(BaseForwardingNativeAd nativeAd) {
            fail("no network serves an ad");
        }

        @Override
        public void onNativeAdFailed(NativeErrorCode errorCode) {
            mFailures.add(errorCode);
        }
    };

    /** Loads with placement_id (left out when null) and runs what the networks post. */
    private void load(CustomEventNative customEvent, Context context, String placementId) {
        Map<String, String> serverExtras = new HashMap<String, String>();
        // A null id leaves the key out, while "" stores an empty value; the tests check both cases
        // separately.
        if (placementId != null) {
            serverExtras.put("placement_id", placementId);
        }
        customEvent.loadNativeAd(context, mListener, new HashMap<String, Object>(), serverExtras);
        // Without this step, failures posted to the main looper would not yet be in mFailures when
        // the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void appnextReportsAConfigurationErrorForNoPlacementOrNoActivity() {
        load(new AppnextNative(), activity(), null);
        load(new AppnextNative(), activity(), "");
        // A valid placement still fails when the context is the application, so the Appnext event
        // needs an Activity.
        load(new AppnextNative(), RuntimeEnvironment.getApplication(), "placement");

        assertEquals(Arrays.asList(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR,
                NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR,
                NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR), mFailures);
    }

    @Test
    public void appnextPassesNoAdsOnAsUnspecified() {
        load(new AppnextNative(), activity(), "placement");

        // The network answers onError with "No Ads", which reaches the listener as UNSPECIFIED.
        assertEquals(Arrays.asList(NativeErrorCode.UNSPECIFIED), mFailures);
    }

    @Test
    public void googleReportsAConfigurationErrorForNoPlacement() {
        load(new GoogleNative(), activity(), null);
        load(new GoogleNative(), activity(), "");

        assertEquals(Arrays.asList(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR,
                NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR), mFailures);
    }

    @Test
    public void googlePassesNoFillOnAsNetworkNoFill() {
        load(new GoogleNative(), activity(), "placement");

        // The loader answers onAdFailedToLoad with ERROR_CODE_NO_FILL, which reaches the listener
        // as NETWORK_NO_FILL.
        assertEquals(Arrays.asList(NativeErrorCode.NETWORK_NO_FILL), mFailures);
    }
}
