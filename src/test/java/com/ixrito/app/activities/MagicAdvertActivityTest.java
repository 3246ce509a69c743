/*
 * Exercises the native-ad popup, the main screen without ad fill, and the colour animation of a
 * button's text. Ads reach the Application's popup list as NativeResponses that wrap a ServedAd,
 * whose counters show which impressions and clicks are forwarded to it. MagicAdvertActivity is
 * then built and its views read. The no-fill test checks that nothing ad-related appears, and that
 * an ad added to the Application later is picked up by the drawer.
 */
package com.ixrito.app.activities;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.Screen;
import com.ixrito.app.controller.ACardViewDataAdapter;
import com.ixrito.app.flavor.DefaultFlavor;
import com.ixrito.app.fragments.NavigationDrawerFragment;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.ColorSpanManager;
import com.ixrito.app.util.settings.Settings;
import com.mopub.nativeads.BaseForwardingNativeAd;
import com.mopub.nativeads.NativeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the ad popup when an ad network served an ad, and the screens when none did.
 */
@RunWith(RobolectricTestRunner.class)
public class MagicAdvertActivityTest {

    /**
     * The tests set and read the popup list and the ad lists on this shared Application.
     */
    private final Application mApplication = (Application) RuntimeEnvironment.getApplication();

    /**
     * A native ad as a network's custom event hands it to MoPub; counts what MoPub passes on.
     */
    private static class ServedAd extends BaseForwardingNativeAd {
        /**
         * Raised by one for each impression and click that is forwarded to the ad.
         */
        int impressions;
        int clicks;

        ServedAd(String _title, String _text, String _callToAction, String _image) {
            // A null text or call to action is allowed. The popup then hides those views, as the
            // second test checks.
            setTitle(_title);
            setText(_text);
            setCallToAction(_callToAction);
            setMainImageUrl(_image);
        }

        @Override
        public void recordImpression() {
            impressions++;
        }

        @Override
        public void handleClick(View _view) {
            clicks++;
        }
    }

    private ServedAd served(String _title) {
        // Builds one ad with the stub server's red.png as its image and sets a one-entry list as
        // the popup list.
        ServedAd ad = new ServedAd(_title, "Plays offline", "Install now", Settings.serverUrlBase.get() + "images/red.png");
        ArrayList<NativeResponse> popup = new ArrayList<>();
        popup.add(new NativeResponse(ad, null));
        mApplication.setNativAdsForPopup(popup);
        return ad;
    }

    private MagicAdvertActivity popup() {
        return Robolectric.buildActivity(MagicAdvertActivity.class).setup().get();
    }

    private static String text(MagicAdvertActivity _activity, int _id) {
        return ((TextView) _activity.findViewById(_id)).getText().toString();
    }

    @Test
    public void aServedAdPopsUpOverTheListWithItsTextsAndImageAndAClickOpensIt() throws Exception {
        DefaultFlavor.install(mApplication, 0);
        ServedAd ad = served("Puzzle game");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After row 1 is tapped, the loop runs long enough for the popup activity to have been
        // started before the intent is read.
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(1);
        idle(1600);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MagicAdvertActivity.class.getName(), started.getComponent().getClassName());

        MagicAdvertActivity activity = Robolectric.buildActivity(MagicAdvertActivity.class, started).setup().get();
        assertEquals("Puzzle game", text(activity, R.id.text));
        assertEquals("Plays offline", text(activity, R.id.textdesc));
        // The call to action is shown in capitals.
        assertEquals("INSTALL NOW", text(activity, R.id.btnAd));
        final ImageView image = (ImageView) activity.findViewById(R.id.image);
        await(() -> image.getDrawable() != null);
        // Exactly one impression is recorded by the time the image has loaded.
        assertEquals(1, ad.impressions);

        activity.findViewById(R.id.card_view).performClick();
        // A click on the card reaches the ad once and finishes the popup.
        assertEquals(1, ad.clicks);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePopupShowsTheAdsInTurnClosesOnCloseAndFinishesAtOnceWithoutAds() throws Exception {
        ArrayList<NativeResponse> popup = new ArrayList<>();
        for (String title : Arrays.asList("First", "Second")) {
            popup.add(new NativeResponse(new ServedAd(title, null, null, null), null));
        }
        mApplication.setNativAdsForPopup(popup);
        MagicAdvertActivity first = popup();
        assertEquals("First", text(first, R.id.text));
        // The first ad has no text and no call to action, so both views are gone.
        assertEquals(View.GONE, first.findViewById(R.id.textdesc).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btnAd).getVisibility());
        first.findViewById(R.id.close).performClick();
        assertTrue(first.isFinishing());
        // Each new popup shows the next ad and wraps round: with two ads, the third popup shows
        // First again.
        assertEquals("Second", text(popup(), R.id.text));
        assertEquals("First", text(popup(), R.id.text));

        // Emptying the list that was handed over leaves the popup with no ads. It finishes at
        // once, before any card view exists.
        popup.clear();
        MagicAdvertActivity none = popup();
        assertTrue(none.isFinishing());
        assertNull(none.findViewById(R.id.card_view));
    }

    @Test
    public void withNoFillTheMainScreensGoOnWithoutAds() throws Exception {
        DefaultFlavor.install(mApplication, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf((ListView) main.findViewById(R.id.drawerList)).performItemClick(1);
        // Waits for the list to fill and for three tabs to appear, then runs the loop long enough
        // for a start interstitial or popup to have come.
        await(() -> Screen.cards(main) != null && Screen.cards(main).getAdapter().getItemCount() > 0 && main.getSlidingTabLayout().getTabCount() == 3);
        idle(2500);

        // neither the start interstitial nor the popup came up
        assertNull(shadowOf(main).getNextStartedActivity());
        // With no fill, both ad lists stay empty.
        assertEquals(0, mApplication.getNativAdsForPopup().size());
        assertEquals(0, mApplication.getMopubNativAds().size());
        // the drawer shows its header instead of an ad, the list only the server's items
        assertEquals(View.VISIBLE, main.findViewById(R.id.drawer_nativ_header).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.drawer_nativ_ad).getVisibility());
        // an ad served later is the one the drawer shows on its next refresh
        NativeResponse later = new NativeResponse(new ServedAd("Later game", null, null, null), null);
        mApplication.getMopubNativAds().add(later);
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);
        // The result of the first call is ignored. Only the call made after the loop runs is
        // checked.
        drawer.getNativAd();
        idle(500);
        assertEquals(later, drawer.getNativAd());
        // No item in the card list is marked as an advertisement.
        for (ImageItem item : ((ACardViewDataAdapter<?>) Screen.cards(main).getAdapter()).getAllItems()) {
            assertFalse(item.isAdvertisement());
        }
    }

    @Test
    public void theButtonsColourAnimationRunsAgainAfterARunEnded() {
        TextView button = new TextView(mApplication);
        button.setText("Install");
        ColorSpanManager spans = new ColorSpanManager(button, Color.WHITE, Color.RED);
        spans.startForwardAnimation();
        // Steps the animation by hand from time 0 to time 1000. At that point all colour spans are
        // gone from the seven characters of Install.
        button.getAnimation().getTransformation(0, new Transformation());
        button.getAnimation().getTransformation(1000, new Transformation());
        assertEquals(0, ((Spanned) button.getText()).getSpans(0, 7, ColorSpanManager.ColorSpan.class).length);

        spans.startForwardAnimation();
        // A new run puts seven spans back over the text, so the animation can be started again
        // after a run has ended.
        assertEquals(7, ((Spanned) button.getText()).getSpans(0, 7, ColorSpanManager.ColorSpan.class).length);
    }
}
