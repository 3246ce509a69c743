/*
 * Shows one cached native ad as a full-screen popup, picked in turn from the application's popup
 * ad list, and closes itself when no ad is available, when binding fails, or when the ad is
 * clicked. onCreate chooses the ad and hands it to init, which inflates the layout, fills title,
 * description, call-to-action and image, registers the impression and click listener and then
 * prepares the card view with the ad. A runnable posted 800 ms later animates the button and fires
 * the confetti that initConfetti set up. Every outcome (no ad, exception, shown, click, back) is
 * reported as an analytics event.
 */
package com.ixrito.app.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.util.ColorSpanManager;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.mopub.nativeads.GoogleNative;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeResponse;
import com.plattysoft.leonids.ParticleSystem;

import java.util.ArrayList;

public class MagicAdvertActivity extends Activity {
    /**
     * Static, so the position in the ad list survives between launches of this activity and each
     * popup shows the next ad; it can run past the list end and is wrapped in onCreate before use.
     */
    private static int ADS_INDEX = 0;
    private ArrayList<NativeResponse> mNativAds;
    private NativeResponse mNativResponse;
    private Application mApplication;
    private View mNativeAdView;
    private View mCardView;
    /**
     * Built by initConfetti inside init, before the delayed fireConfetti uses it; fireConfetti
     * depends on that order.
     */
    private ParticleSystem particleSystem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("ADDS", "MagicAdvertActivity started!");
        try {
            // Failures here are only printed, so a missing transition never stops the popup from
            // showing.
            overridePendingTransition(R.anim.activity_slide_ad, R.anim.activity_slide_ad_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        mApplication = (Application) getApplication();
        mNativAds = mApplication.getNativAdsForPopup();
        if (mNativAds != null && mNativAds.size() > 0) {
            try {
                // A single ad is always shown and the index still advances; with several, an index
                // at or past the end wraps to 0 first, so for 3 ads successive launches show 0, 1,
                // 2, then 0 again.
                if (mNativAds.size() == 1) {
                    mNativResponse = mNativAds.get(0);
                    ADS_INDEX++;
                } else {
                    if (ADS_INDEX >= mNativAds.size())
                        ADS_INDEX = 0;
                    mNativResponse = mNativAds.get(ADS_INDEX++);
                }
                init(mNativResponse);
                // Reached only after init returned, so an ad that failed to bind goes to the catch
                // below instead.
                MopubNativAdWrapper.loadNativAdsForPopup((Application) getApplication(), 2);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while choosing or binding the ad is reported under the EXCEPTION
                // label and the popup closes.
                if (mApplication != null && mApplication.getTracker() != null)
                    mApplication.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("NATIV_AD")
                            .setAction("POPUP_ACTIVITY")
                            .setLabel("EXCEPTION")
                            .build());
                Answers.getInstance().logCustom(new CustomEvent("NativePopupAd").putCustomAttribute("Popup", "Exception"));
                finish();
            }
        } else {
            // A null or empty list is reported as NO_AD_AVAILABLE and the activity finishes
            // without ever setting a layout.
            if (mApplication != null && mApplication.getTracker() != null)
                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("NATIV_AD")
                        .setAction("POPUP_ACTIVITY")
                        .setLabel("NO_AD_AVAILABLE")
                        .build());
            Answers.getInstance().logCustom(new CustomEvent("NativePopupAd").putCustomAttribute("Popup", "no ads found"));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener keeps later impression or click callbacks from this response from
        // reaching the destroyed activity and its finish call.
        if (mNativResponse != null) {
            mNativResponse.setMoPubNativeEventListener(null);
            mNativResponse = null;
        }
        super.onDestroy();
    }

    private void init(final NativeResponse nativeResponse) {

        // A null ad finishes the activity without inflating anything, so none of the views below
        // exist in that case.
        if (nativeResponse == null) {
            Log.e("ADDS", "Native response is nulllll we close Magic Advert");
            finish();
        } else {
            setContentView(R.layout.activity_magic_ads);
            // Only this ad type supplies its own view; it is inserted at index 0 so it sits above
            // the other children of the card's text layout.
            if (nativeResponse.getNativAd() != null && nativeResponse.getNativAd() instanceof GoogleNative.GoogleForwardingNativeAd) {
                GoogleNative.GoogleForwardingNativeAd ad = (GoogleNative.GoogleForwardingNativeAd) nativeResponse.getNativAd();
                mNativeAdView = ad.createLayout(this);
                LinearLayout textLayout = (LinearLayout) findViewById(R.id.card_view_linear_layout);
                if (mNativeAdView != null) {
                    textLayout.addView(mNativeAdView, 0);
                }
            }

            mCardView = findViewById(R.id.card_view);
            View close = findViewById(R.id.close);
            ImageView image = (ImageView) findViewById(R.id.image);
            TextView text = (TextView) findViewById(R.id.text);
            TextView textdesc = (TextView) findViewById(R.id.textdesc);
            final TextView btn = (TextView) findViewById(R.id.btnAd);
            initConfetti();

            String title = nativeResponse.getTitle();
            // The description row is hidden when the ad has no text, while the title is set
            // unconditionally.
            if (nativeResponse.getText() != null) {

                textdesc.setText(nativeResponse.getText());
                textdesc.setVisibility(View.VISIBLE);
            } else {
                textdesc.setVisibility(View.GONE);
            }

            text.setText(title);

            if (nativeResponse.getCallToAction() != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setText(nativeResponse.getCallToAction());
            } else {
                btn.setVisibility(View.GONE);
            }
            nativeResponse.loadMainImage(image);

            // Reads back whatever the button now holds, the call to action or the layout's default
            // text when hidden, and upper-cases it.
            CharSequence buttonText = btn.getText();
            if (buttonText != null) {
                btn.setText(buttonText.toString().toUpperCase());
            }

            // 800 ms after binding, the button gets a colour animation between white and
            // primary_dark and the confetti burst is emitted from it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (btn != null) {
                        new ColorSpanManager(btn, Color.WHITE, getResources().getColor(R.color.primary_dark)).startAnimation(1000, 600, 3, 1);
                        fireConfetti(btn);
                    }
                }
            }, 800);

            // Impression and click are reported separately; a click also finishes the popup.
            nativeResponse.setMoPubNativeEventListener(new MoPubNative.MoPubNativeEventListener() {
                @Override
                public void onNativeImpression(View view) {
                    if (mApplication != null && mApplication.getTracker() != null)
                        mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("NATIV_AD")
                                .setAction("POPUP_ACTIVITY")
                                .setLabel("SHOWN")
                                .build());
                    Answers.getInstance().logCustom(new CustomEvent("NativePopupAd").putCustomAttribute("Popup", "shown"));
                }

                @Override
                public void onNativeClick(View view) {
                    if (mApplication != null && mApplication.getTracker() != null)
                        mApplication.getTracker().send(new HitBuilders.EventBuilder()
                                .setCategory("NATIV_AD")
                                .setAction("POPUP_ACTIVITY")
                                .setLabel("CLICK")
                                .build());
                    Answers.getInstance().logCustom(new CustomEvent("NativePopupAd").putCustomAttribute("Popup", "click"));
                    finish();
                }
            });
            // The listener is attached before these two calls, so any callback they trigger
            // already reaches it.
            nativeResponse.prepare(mCardView);
            nativeResponse.recordImpression(mCardView);

            // The close view takes the same path as the back key, so closing is also logged as
            // ABORT.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });


        }
    }

    @Override
    public void onBackPressed() {
        // Once finishing, after a click or a failed load, back does nothing and no ABORT event is
        // sent; any exception from the default back handling is only printed.
        if (!isFinishing()) {
            if (mApplication != null && mApplication.getTracker() != null)
                mApplication.getTracker().send(new HitBuilders.EventBuilder()
                        .setCategory("NATIV_AD")
                        .setAction("POPUP_ACTIVITY")
                        .setLabel("ABORT")
                        .build());
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the particle system from the confetti drawable and prepares it up front, so
     * fireConfetti only has to start emission from the button.
     */
    private void initConfetti() {
        particleSystem = new ParticleSystem(this, 5000, R.drawable.confeti_ad_1, 800);
        particleSystem.setFadeOut(800);
        particleSystem.setScaleRange(1.1f, 2.5f);
        particleSystem.prapair();
    }

    /**
     * Uses the system prepared in initConfetti and must not run before init has called it.
     */
    private void fireConfetti(final View _view) {
        particleSystem.startPrepairedEmiting(250, 1300, _view, 25, 0.01f, 0.2f, 0.5f, 0.0f, 0.5f, 0.0f);
    }
}
