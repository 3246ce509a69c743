/*
 * Opens a sign's horoscope screen the way a user does, from a card on the main screen, and checks
 * it against the horoscope JSON the stub server serves, fetched separately with Gson. openSign
 * drives the main screen to the requested tab and sign, checks the start intent and builds
 * HoroscopeActivity from it. card and position scroll the staggered card list so that a holder
 * exists before it is read. The sharing test follows a card through the preview dialog to the
 * chooser and to the image file. The rate-prompt tests backdate the prompt's first-launch time,
 * then count shown dialogs across tab changes.
 */
package com.ixrito.app.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrito.app.R;
import com.ixrito.app.Screen;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.net.result.ZodiacResult;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.viewmodel.CardViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 3 to 5: a sign's horoscope screen, sharing its cards and the rate prompt on its pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoroscopeActivityTest {

    /**
     * Tab labels in tab order. The tab index also serves as the period index into the served time
     * list, as served(1, 3) pairs with openSign(1, 3).
     */
    private static final String[] PERIODS = {"Day", "Week", "Month", "Year"};

    @Test
    public void aTapOnASignCardShowsThatSignsHoroscopeOfTheTabsPeriod() throws Exception {
        // Tab 1 and sign 3: the week period and the third sign, Gemini.
        HoroscopeActivity activity = openSign(1, 3);
        assertEquals("Gemini", activity.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(PERIODS[i], tabs.getTabAt(i).getText());
        }
        // The pager opens on the tab the main screen was on.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());

        final RecyclerView page = Screen.cards(activity);
        // The page has one card per served theme. The first theme also fills the general card
        // inside the header at position 0.
        List<ZodiacResult.Theme> themes = served(1, 3).getThemes();
        assertEquals(themes.size(), page.getAdapter().getItemCount());
        final View header = page.findViewHolderForAdapterPosition(0).itemView;
        assertNotNull(((ImageView) header.findViewById(R.id.signsymbol)).getDrawable());
        assertEquals("Air, Mercury", text(header, R.id.axis));
        // Only the period word at the start of the date text is checked.
        assertTrue(text(header, R.id.date).startsWith("Week "));
        assertEquals("General", text(header.findViewById(R.id.card_view_general), R.id.title));
        assertEquals(Html.fromHtml(themes.get(0).getText()).toString(), text(header.findViewById(R.id.card_view_general), R.id.text));
        // the rings: general, health, love, career (categories 1, 4, 2, 3)
        final String[] rings = {"General", "Health", "Love", "Career"};
        // The category number of each ring, in ring order. quality() matches it against each
        // theme's category string.
        final int[] categories = {1, 4, 2, 3};
        for (int i = 0; i < 4; i++) {
            final View ring = header.findViewById(new int[]{R.id.progress1, R.id.progress2, R.id.progress3, R.id.progress4}[i]);
            assertEquals(rings[i], text(ring, R.id.name));
            final String quality = quality(themes, categories[i]) + "%";
            // Each ring value is awaited rather than read once, as it is not yet set when the
            // header first appears.
            await(() -> quality.equals(text(ring, R.id.progressbar_value)));
        }
        // the theme cards, lucky numbers and compatible signs, in the page's order
        String[] names = activity.getResources().getStringArray(R.array.zodiacs);
        // Expected and shown texts are compared as sets. The order of the cards is therefore not
        // checked, and two identical card texts count once.
        Set<String> expected = new HashSet<>();
        for (ZodiacResult.Theme theme : themes.subList(1, themes.size())) {
            StringBuilder card = new StringBuilder();
            // Theme 994 becomes its lucky numbers, each padded to two digits with a trailing
            // space; for example, 7 gives "07 ".
            if (theme.getTheme_id() == 994) {
                for (int number : theme.getLuckynumbersAsArray()) {
                    card.append(String.format("%02d ", number));
                }
            } else if (theme.getTheme_id() == 990) {
                for (int n = 0; n < 3; n++) {
                    // Sign numbers from the server count from 1, hence the -1 into the zodiacs
                    // array. Only the first three correlations are shown.
                    card.append(names[theme.getCorrelationMale()[n] - 1] + " " + theme.getCorrelationMalePercent()[n] + "% ");
                }
            } else {
                card.append(theme.getTitle() + " " + theme.getQuality() + "%");
            }
            expected.add(card.toString());
        }
        Set<String> shown = new HashSet<>();
        for (int i = 1; i < themes.size(); i++) {
            // card() scrolls each position into view first. The kind of card is told apart by
            // which view ids it holds.
            View card = card(page, i);
            StringBuilder seen = new StringBuilder();
            if (card.findViewById(R.id.luckynumber1) != null) {
                for (int id : new int[]{R.id.luckynumber1, R.id.luckynumber2, R.id.luckynumber3, R.id.luckynumber4, R.id.luckynumber5, R.id.luckynumber6}) {
                    seen.append(text(card, id) + " ");
                }
            } else if (card.findViewById(R.id.copatible1) != null) {
                for (int id : new int[]{R.id.copatible1, R.id.copatible2, R.id.copatible3}) {
                    seen.append(text(card.findViewById(id), R.id.name) + " " + text(card.findViewById(id), R.id.progressbar_value) + " ");
                }
            } else {
                seen.append(text(card, R.id.title) + " " + text(card, R.id.percent));
            }
            shown.add(seen.toString());
        }
        assertEquals(expected, shown);

        // a tap on the love ring scrolls to the love theme
        final int love = position(page, "Love");
        // The third ring is love. The love card is first checked not to be fully visible, so the
        // scroll can be observed.
        View ring = card(page, 0).findViewById(R.id.progress3).findViewById(R.id.progressbar);
        final StaggeredGridLayoutManager layout = (StaggeredGridLayoutManager) page.getLayoutManager();
        assertTrue(layout.findLastCompletelyVisibleItemPositions(null)[0] < love);
        ring.performClick();
        // After the tap, the love position must lie within the first span's fully visible range.
        await(() -> layout.findFirstCompletelyVisibleItemPositions(null)[0] <= love
                && layout.findLastCompletelyVisibleItemPositions(null)[0] >= love);
    }

    @Test
    public void aTappedCardIsSharedAsAnImageWithTheServersMessage() throws Exception {
        // Tab 0 and sign 5: the first period for Leo.
        final HoroscopeActivity activity = openSign(0, 5);
        RecyclerView page = Screen.cards(activity);
        // the general card's share button: the sign's rings drawn; Cancel shares nothing
        card(page, 0).findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leo", text(dialog.getWindow().getDecorView(), R.id.sign));
        assertEquals("Love", text(dialog.findViewById(R.id.progress3), R.id.name));
        // Cancel closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // a theme card: that card drawn as an image, shared with the server's message
        card(page, position(page, "Career")).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog draws the tapped card. The parent of its title is the drawn view, whose size
        // the shared bitmap must match.
        View drawn = (View) dialog.findViewById(R.id.title).getParent();
        assertEquals("Career", text(drawn, R.id.title));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chooser starts some time after the tap, so it is awaited.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser is started for a result with request code 1001.
        assertEquals(1001, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Horoscope", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My horoscope - read yours too!", send.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The image lies directly in the external cache dir, and its bitmap has the drawn view's
        // exact pixel size.
        assertEquals(activity.getExternalCacheDir(), image.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(image));
        assertEquals(drawn.getWidth(), bitmap.getWidth());
        assertEquals(drawn.getHeight(), bitmap.getHeight());
        // The shared counter reads 1 after this one share.
        assertEquals(1L, (long) Settings.itemsShared.get());
    }

    @Test
    public void theRatePromptsRateOpensTheStoreAddressAndEndsThePrompt() throws Exception {
        HoroscopeActivity activity = openSign(0, 1);
        AlertDialog prompt = ratePrompt(activity);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.horoscope.zodiac", store.getDataString());
        // After Rate, ten further changes bring no new dialog, so the count stays at the one
        // prompt.
        assertEquals(1, changePages(activity, 10));
    }

    @Test
    public void aCancelledRatePromptNeverComesAgain() throws Exception {
        HoroscopeActivity activity = openSign(0, 1);
        // the server shows no interstitials on page changes
        Settings.fullscreenAdsEveryXSlides.set(0);
        // Back cancels the prompt.
        ratePrompt(activity).onBackPressed();
        idle(100);
        assertEquals(1, changePages(activity, 10));
    }

    /**
     * The rate prompt, which comes on the fifth page change when the user first changed pages
     * two days ago.
     */
    private static AlertDialog ratePrompt(HoroscopeActivity _activity) {
        // Backdates the first-launch time by two days: 2*24*60*60*1000 = 172,800,000 ms. commit
        // writes synchronously, so the value is stored before the tab changes start.
        _activity.getSharedPreferences(_activity.getPackageName() + ".ratedialog", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L).commit();
        // Four changes show nothing, and the fifth brings the prompt, making the dialog count 1.
        assertEquals(0, changePages(_activity, 4));
        assertEquals(1, changePages(_activity, 1));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    /**
     * Taps _changes tabs one after the other; the number of dialogs shown so far.
     */
    private static int changePages(HoroscopeActivity _activity, int _changes) {
        TabLayout tabs = (TabLayout) _activity.findViewById(R.id.sliding_tabs);
        for (int i = 0; i < _changes; i++) {
            // Selects the next tab and wraps after the fourth, so tab 3 goes to 0. Every call
            // therefore changes the page.
            tabs.getTabAt((tabs.getSelectedTabPosition() + 1) % 4).select();
        }
        // Counts every dialog shown in the test so far, not only those shown during this call.
        return ShadowDialog.getShownDialogs().size();
    }

    /**
     * The main screen's tab _tab, a tap on the card of sign _sign (from 1); the screen it starts.
     */
    private static HoroscopeActivity openSign(final int _tab, int _sign) throws Exception {
        HoroscopeSettings.zodiacDecadeDialogShown.set(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // All twelve sign cards must be bound before a tab is selected.
        await(() -> Screen.cards(main) != null && Screen.cards(main).getAdapter().getItemCount() == 12);
        main.getSlidingTabLayout().getTabAt(_tab).select();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // the pager glides to the tab's page as the screen is drawn frame by frame
        await(() -> {
            // Each check advances the pager's scroller by one computeScroll step. The tab is
            // reached when the scroll equals the tab times the pager width; for example, tab 1 on
            // a 480 px pager is at 480.
            pager.computeScroll();
            return pager.getScrollX() == _tab * pager.getWidth() && Screen.cards(main).getChildCount() > 0;
        });
        // Signs count from 1 and adapter positions from 0.
        Screen.cards(main).findViewHolderForAdapterPosition(_sign - 1).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HoroscopeActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_CODE_START_DETAILS, started.requestCode);
        // A user's tap starts the screen with AUTOMATIC false. The default of true makes a missing
        // extra fail.
        assertFalse(started.intent.getBooleanExtra(CardViewModel.AUTOMATIC, true));
        final HoroscopeActivity activity = Robolectric.buildActivity(HoroscopeActivity.class, started.intent).setup().get();
        await(() -> Screen.cards(activity) != null && Screen.cards(activity).getChildCount() > 0);
        return activity;
    }

    /**
     * The horoscope of sign _sign (from 1) for period _period as the stub server serves it.
     */
    private static ZodiacResult.Zodiac served(int _period, int _sign) throws Exception {
        // Reads the stub server's horoscope endpoint directly. The result holds the signs in a
        // list, taken at index _sign - 1, and _period indexes the time list.
        URL url = new URL(Settings.serverUrlBase.get() + "get_horoscope.php?hl=en&os=android&dec=0&sign=0");
        // try-with-resources closes the reader and, with it, the stream.
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, ZodiacResult.class).getHoroscope().getTime().get(_period).getZodiacs().get(_sign - 1);
        }
    }

    /**
     * The card at _position of a horoscope page, scrolled onto the screen.
     */
    private static View card(RecyclerView _page, int _position) throws Exception {
        // A RecyclerView has holders only for laid-out rows. The position is therefore scrolled to
        // and the loop run before the holder is looked up; otherwise the lookup returns null.
        _page.scrollToPosition(_position);
        idle(100);
        return _page.findViewHolderForAdapterPosition(_position).itemView;
    }

    /**
     * The position of the theme card titled _title on a horoscope page.
     */
    private static int position(RecyclerView _page, String _title) throws Exception {
        // Starts at 1 to skip the header and has no end condition. A title that is not present
        // runs past the last card, where the missing holder fails with a NullPointerException.
        for (int i = 1; ; i++) {
            TextView title = (TextView) card(_page, i).findViewById(R.id.title);
            // Cards with no title view are passed over.
            if (title != null && _title.equals(title.getText().toString())) {
                return i;
            }
        }
    }

    /**
     * Returns the first theme whose category string equals the number, so 4 matches "4". Returns
     * null if none matches.
     */
    private static String quality(List<ZodiacResult.Theme> _themes, int _category) {
        for (ZodiacResult.Theme theme : _themes) {
            if (String.valueOf(_category).equals(theme.getCategory())) {
                return theme.getQuality();
            }
        }
        return null;
    }

    private static String text(View _view, int _id) {
        return ((TextView) _view.findViewById(_id)).getText().toString();
    }
}
