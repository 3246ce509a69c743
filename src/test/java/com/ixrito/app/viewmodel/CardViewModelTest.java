/*
 * Starts MainActivity after DefaultFlavor installs an app type, then taps drawer rows and tabs. It
 * waits on the main loop until the cards on screen match what the test expects. Expected lists are
 * fetched straight from the server URL in Settings and parsed with Gson, so each shown list is
 * compared with the same first page. Other tests drive the CardViewModel behind the adapter, fill
 * the LOL database, or add a native ad to the application before the list loads. They then check
 * the cards, toasts and started activities.
 */
package com.ixrito.app.viewmodel;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.Screen;
import com.ixrito.app.activities.DetailActivity;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.controller.ACardViewDataAdapter;
import com.ixrito.app.flavor.DefaultFlavor;
import com.ixrito.app.model.dao.LOLDao;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.MopubNativAdWrapper;
import com.ixrito.app.util.settings.Settings;
import com.mopub.nativeads.BaseForwardingNativeAd;
import com.mopub.nativeads.NativeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: the card lists of the drawer (Most viewed, Most shared, My LOLs) and their cards, the
 * server's lists coming through the content handler of the app's type.
 */
@RunWith(RobolectricTestRunner.class)
public class CardViewModelTest {

    /**
     * The app's own Application, which holds the server and ad settings, the served native ads and
     * the database helper the tests reach into.
     */
    private final Application mApplication = (Application) RuntimeEnvironment.getApplication();
    private MainActivity mActivity;

    private void start(int _type) {
        // The type is installed before the activity is built, so the activity's setup already sees
        // it.
        DefaultFlavor.install(mApplication, _type);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tapDrawerRow(int _row) {
        // As the tests use them, row 1 opens the tabbed list of type 200, row 2 the list of type
        // 300, and row 3 My LOLs.
        shadowOf((ListView) mActivity.findViewById(R.id.drawerList)).performItemClick(_row);
    }

    /**
     * The titles of the cards in the list on the screen, once they are those expected.
     */
    private void awaitCards(final List<String> _titles) throws Exception {
        // The card view may be null while a list is being swapped in, and a list still filling
        // just keeps the wait going.
        await(() -> Screen.cards(mActivity) != null && _titles.equals(titles(Screen.cards(mActivity))));
    }

    private static List<String> titles(RecyclerView _cards) {
        List<String> titles = new ArrayList<>();
        // Reads the adapter's whole item list rather than the laid-out views, so items below the
        // visible area count too.
        for (ImageItem item : ((ACardViewDataAdapter<?>) _cards.getAdapter()).getAllItems()) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    private static String text(View _card, int _id) {
        return ((TextView) _card.findViewById(_id)).getText().toString();
    }

    /**
     * The titles of the list _type as the server gives its first page.
     */
    private static List<String> served(int _type) throws Exception {
        // Asks for the first page of 20 items from no last id, in English. An unreachable server
        // fails the test here with an exception from openStream.
        URL url = new URL(Settings.serverUrlBase.get() + "phpScripts/items.php?lastItemId=null&amount=20&hl=en&type=" + _type);
        List<String> titles = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            for (ImageItem item : new Gson().fromJson(in, ContentResult.class).getItems()) {
                titles.add(item.getTitle());
            }
        }
        return titles;
    }

    @Test
    public void theMostViewedAndMostSharedTabsShowTheServersListsAsCards() throws Exception {
        start(6);
        tapDrawerRow(1);
        final TabLayout tabs = mActivity.getSlidingTabLayout();
        await(() -> tabs.getTabCount() == 3);
        assertTrue(Screen.onScreen(tabs));
        assertEquals("Today", tabs.getTabAt(0).getText());
        assertEquals("This week", tabs.getTabAt(1).getText());
        assertEquals("All", tabs.getTabAt(2).getText());
        // Both the Today tab and, further down, the All tab must show this same first page of type
        // 200.
        awaitCards(served(200));

        // the most viewed, a GIF: title, views, lols and the play sign
        View first = Screen.cards(mActivity).getChildAt(0);
        assertEquals("Dancing squares", text(first, R.id.text));
        assertEquals("40", text(first, R.id.text_viewed));
        assertEquals("9", text(first, R.id.text_loled));
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageplay).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.card_advertisment).getVisibility());

        // Kept so the wait can tell when the pager shows another page's card list.
        final RecyclerView today = Screen.cards(mActivity);
        tabs.getTabAt(2).select();
        // the pager glides to the page frame by frame, as the display draws it
        final ViewPager pager = (ViewPager) mActivity.findViewById(R.id.viewpager);
        // Each poll calls computeScroll once; the wait ends when the list found on screen is a
        // different view from Today's.
        await(() -> {
            pager.computeScroll();
            return Screen.cards(mActivity) != today;
        });
        awaitCards(served(200));

        tapDrawerRow(2);
        awaitCards(served(300));
    }

    @Test
    public void aListClearedWhileLoadingAndAListRefreshedAfterItsEndLoadAgain() throws Exception {
        start(0);
        awaitCards(served(100));
        // The adapter's mListener is the list's CardViewModel, which the test then drives directly
        // instead of through the screen.
        final CardViewModel list = (CardViewModel) ((ACardViewDataAdapter<?>) Screen.cards(mActivity).getAdapter()).mListener;
        // the cards cleared while a page is on its way: a refresh brings them back
        list.onRefresh();
        // The clear falls between the first refresh's request and its reply; the second refresh
        // must still bring back the whole page.
        list.deleteContent();
        list.onRefresh();
        final int all = served(100).size();
        await(() -> Screen.cards(mActivity).getAdapter().getItemCount() == all);

        // the whole list came as one page, its end; refreshed in pages of two, the next pages load
        list.mLoadElements = 2;
        list.onRefresh();
        await(() -> !list.isLoading() && Screen.cards(mActivity).getAdapter().getItemCount() == all);
    }

    @Test
    public void theImageSearchTypeShowsItsCategoriesAndTheSearchedPictures() throws Exception {
        DefaultFlavor.install(mApplication, 3);
        // this type's app holds the image search's own categories from its start, in place of the
        // horoscope settings this test's start fetched
        await(() -> mApplication.getServerSettings() != null);
        // A type 3 handler with no listener fetches its own settings and hands them to the
        // application.
        ContentHandler.createContentHandler(mApplication, null).getSettings(mApplication::setServerSettings);
        start(3);
        final TabLayout tabs = mActivity.getSlidingTabLayout();
        // Twelve tabs, one for each category in the image search settings.
        await(() -> tabs.getTabCount() == 12);
        assertEquals("Amateur", tabs.getTabAt(0).getText());
        // the stub's pictures in its order (a test before may have uploaded more after them)
        final List<String> pictures = new ArrayList<>();
        pictures.add("Morning light");
        pictures.add("Blue hour");
        pictures.add("Red evening");
        await(() -> Screen.cards(mActivity) != null && titles(Screen.cards(mActivity)).size() >= 3
                && titles(Screen.cards(mActivity)).subList(0, 3).equals(pictures));

        // Tapping the second card's image starts DetailActivity. The recorded intent is built into
        // an activity so its title can be checked.
        Screen.cards(mActivity).getChildAt(1).findViewById(R.id.image).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup().get();
        // Searches the detail window for a title view that shows Blue hour and is on screen,
        // proving the detail opened at the tapped item.
        await(() -> Screen.find(detail.getWindow().getDecorView(), view -> view.getId() == R.id.title
                && "Blue hour".equals(((TextView) view).getText().toString()) && Screen.onScreen(view)) != null);
    }

    @Test
    public void myLolsShowTheStoredItemsAndALongPressDeletesThem() throws Exception {
        start(1);
        tapDrawerRow(3);
        await(() -> mActivity.findViewById(R.id.no_data_text) != null && Screen.onScreen(mActivity.findViewById(R.id.no_data_text)));
        assertEquals("You have no LOLs yet.", text(mActivity.getWindow().getDecorView(), R.id.no_data_text));

        LOLDao lols = mApplication.getDatabaseHelper().getLOLDao();
        String image = Settings.serverUrlBase.get() + "images/red.png";
        lols.add(new ImageItem("21", ImageItem.TYPE_IMAGE, 1234L, 4L, "Kept one", "A picture", image, image));
        lols.add(new ImageItem("22", ImageItem.TYPE_GIF, 8L, 2L, "Another one", "A GIF", image, image));
        // Tapped again so that My LOLs reloads from the database, which the first tap read while
        // it was empty.
        tapDrawerRow(3);
        List<String> stored = new ArrayList<>();
        stored.add("Kept one");
        stored.add("Another one");
        awaitCards(stored);

        View first = Screen.cards(mActivity).getChildAt(0);
        // 1234 views show as 1,234 with a grouping separator, and the plain image card has no play
        // sign.
        assertEquals("1,234", text(first, R.id.text_viewed));
        assertEquals(View.GONE, first.findViewById(R.id.imageplay).getVisibility());

        // Deletes the second card, Another one; the list, the toast and the store all lose it.
        deleteCard(1);
        stored.remove(1);
        awaitCards(stored);
        assertEquals("Deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lols.getAll().size());

        // the last one deleted, the list tells there is none
        deleteCard(0);
        stored.clear();
        awaitCards(stored);
        assertTrue(lols.getAll().isEmpty());
        assertTrue(Screen.onScreen(mActivity.findViewById(R.id.no_data_text)));
    }

    /**
     * Long-presses the card and confirms "Delete" in the bar that comes up.
     */
    private void deleteCard(int _position) throws Exception {
        // The long press goes to the card_view inside the item view. The confirm bar is a
        // Snackbar, found by the design library's action view id.
        Screen.cards(mActivity).getChildAt(_position).findViewById(R.id.card_view).performLongClick();
        await(() -> mActivity.findViewById(android.support.design.R.id.snackbar_action) != null);
        TextView delete = (TextView) mActivity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("Delete", delete.getText().toString());
        delete.performClick();
    }

    @Test
    public void aServedNativeAdShowsAsACardAmongTheItemsAndATapOpensIt() throws Exception {
        start(0);
        // The ad settings arrive from the server after start, so they must be present before the
        // first entry is changed.
        await(() -> mApplication.getAdServerSettings() != null);
        final int[] counts = new int[2];
        // Its fields are set in an instance initializer, and its two overrides only count
        // impressions in counts[0] and clicks in counts[1].
        BaseForwardingNativeAd ad = new BaseForwardingNativeAd() {
            {
                setTitle("Puzzle game");
                setText("Plays offline");
                setCallToAction("Install now");
                setMainImageUrl(Settings.serverUrlBase.get() + "images/blue.png");
            }

            @Override
            public void recordImpression() {
                counts[0]++;
            }

            @Override
            public void handleClick(View _view) {
                counts[1]++;
            }
        };
        // the ad settings put the first ad at the third card; the app keeps the ad MoPub served
        mApplication.getAdServerSettings().setFirstEntry(1);
        ArrayList<NativeResponse> served = new ArrayList<>();
        served.add(new NativeResponse(ad, null));
        mApplication.getMopubNativAds().addAll(served);
        // Merges the served response into the ad list of the ad settings, which the card list then
        // places among the items.
        MopubNativAdWrapper.addMopubNativToOurAds(served, mApplication.getAdServerSettings().getAds());

        tapDrawerRow(1);
        final List<String> withAd = served(200);
        // The list is complete once it holds every served item plus the one ad card.
        await(() -> Screen.cards(mActivity) != null && titles(Screen.cards(mActivity)).size() == withAd.size() + 1);
        RecyclerView cards = Screen.cards(mActivity);
        int position = titles(cards).indexOf("Puzzle game");
        assertEquals(2, position);
        // Scrolled and idled so the ad's view holder is bound and laid out; otherwise
        // findViewHolderForAdapterPosition could give null.
        cards.scrollToPosition(position);
        idle(100);
        View card = cards.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.card_advertisment).getVisibility());
        assertEquals("Plays offline", text(card, R.id.textdesc));
        assertEquals("Install now", text(card, R.id.card_sponsored));
        // Binding the ad card records exactly one impression.
        assertEquals(1, counts[0]);

        card.findViewById(R.id.image).performClick();
        card.performClick();
        // Both the image and the card itself pass their clicks to the ad, two in all, and the app
        // starts no activity of its own.
        assertEquals(2, counts[1]);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
