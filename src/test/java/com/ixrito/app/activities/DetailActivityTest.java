/*
 * Robolectric tests of DetailActivity opened from the main card list, against the stub server's
 * five newest items. The open helper builds MainActivity, waits until the list holds at least five
 * cards, taps the image of one card and builds DetailActivity from the intent that tap started.
 * The other helpers read the page currently shown in the pager and wait for it to show a given
 * title. The first test checks how each media type is rendered and played as pages are selected.
 * The second drives comments, likes and reports end to end, comparing the page with what the stub
 * server and the local database then hold.
 */
package com.ixrito.app.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.Screen;
import com.ixrito.app.controller.ACardViewDataAdapter;
import com.ixrito.app.flavor.DefaultFlavor;
import com.ixrito.app.fragments.FragmentStatePagerAdapter;
import com.google.android.gms.plus.Plus;
import com.google.gson.Gson;
import com.ixrito.app.model.dao.DatabaseHelper;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.view.GifImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1 and 2 of the default flavour: the detail screen pages through the list's items, an image,
 * a GIF and a video, each with its texts and counts; its comments.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {

    /**
     * The colours the stub server's images are expected to contain, as opaque ARGB ints compared
     * with Bitmap.getPixel.
     */
    static final int RED = 0xffdc2828;
    static final int BLUE = 0xff283cdc;

    /**
     * The detail screen as a tap on the image of the card at _position opens it
     * (CardViewModel.onItemClicked), in a default-flavour build of app type _type whose list shows
     * the stub server's newest items: ids 5, 4, 3 (video), 2 (GIF), 1 (image with comments). With
     * _loled the item is in the LOL table.
     */
    static DetailActivity open(int _type, final int _position, boolean _loled) throws Exception {
        Application application = (Application) RuntimeEnvironment.getApplication();
        DefaultFlavor.install(application, _type);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // At least five cards are needed, because positions up to 4 are opened.
        await(() -> Screen.cards(main) != null && Screen.cards(main).getAdapter().getItemCount() >= 5);
        final RecyclerView cards = Screen.cards(main);
        // The RecyclerView only binds positions near the viewport. The test scrolls first and then
        // waits for the holder to exist.
        cards.scrollToPosition(_position);
        await(() -> cards.findViewHolderForAdapterPosition(_position) != null);
        // The item is stored in the LOL table before the tap, so the detail screen reads it as
        // loled.
        if (_loled) {
            application.getDatabaseHelper().getLOLDao().add(((ACardViewDataAdapter<?>) cards.getAdapter()).getItem(_position));
        }
        cards.findViewHolderForAdapterPosition(_position).itemView.findViewById(R.id.image).performClick();
        // Robolectric does not launch the started activity by itself, so DetailActivity is built
        // from the intent that the tap recorded.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The page is filled asynchronously. A non-empty title marks it as ready.
        await(() -> !text(page(detail), R.id.title).isEmpty());
        return detail;
    }

    /**
     * The view of the page shown.
     */
    static View page(DetailActivity _detail) {
        ViewPager pager = _detail.findViewById(R.id.viewpager);
        // Returns the view of the fragment the adapter currently holds as primary, that is, the
        // page on screen.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getCurrentPrimaryItem().getView();
    }

    static String text(View _view, int _id) {
        return ((TextView) _view.findViewById(_id)).getText().toString();
    }

    static void swipeTo(final DetailActivity _detail, int _position, final String _title) throws Exception {
        ((ViewPager) _detail.findViewById(R.id.viewpager)).setCurrentItem(_position);
        // Selecting a page does not fill it at once. The test waits until it shows the expected
        // title.
        await(() -> text(page(_detail), R.id.title).equals(_title));
    }

    /**
     * The colours the view shows at its first image pixel over 1.5 s.
     */
    private static Set<Integer> colours(GifImageView _gif) throws Exception {
        Set<Integer> colours = new HashSet<>();
        // Fifteen samples 100 ms apart cover the 1.5 s. The sampled pixel lies at a sixteenth of
        // each side; on a 320x160 view that is (20, 10).
        for (int i = 0; i < 15; i++) {
            Bitmap shown = Bitmap.createBitmap(_gif.getWidth(), _gif.getHeight(), Bitmap.Config.ARGB_8888);
            _gif.draw(new Canvas(shown));
            colours.add(shown.getPixel(_gif.getWidth() / 16, _gif.getHeight() / 16));
            idle(100);
        }
        return colours;
    }

    @Test
    public void thePagesShowTheImageTheGifPlayingWhileSelectedAndTheVideo() throws Exception {
        // Position 4 is the oldest of the five items, id 1: the image with comments, marked as
        // loled.
        final DetailActivity detail = open(0, 4, true);
        View image = page(detail);
        assertEquals("Morning light", text(image, R.id.title));
        assertEquals("The first picture of the day.", text(image, R.id.message));
        assertEquals("Uploaded by Ann", text(image, R.id.copyrighttext));
        assertEquals("12", text(image, R.id.text_viewed));
        assertEquals("3", text(image, R.id.text_loled));
        assertEquals(View.VISIBLE, image.findViewById(R.id.bg_loled).getVisibility());
        final ImageView picture = image.findViewById(R.id.image);
        await(() -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(RED, ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));

        // Position 3 holds id 2, the GIF. It was not added to the LOL table, so its badge is gone.
        swipeTo(detail, 3, "Dancing squares");
        View gifPage = page(detail);
        assertEquals(View.GONE, gifPage.findViewById(R.id.bg_loled).getVisibility());
        assertEquals("40", text(gifPage, R.id.text_viewed));
        final GifImageView gif = gifPage.findViewById(R.id.gif);
        await(() -> gif.isShown() && gif.isAnimating() && gif.getHeight() > 0);
        assertEquals(View.GONE, gifPage.findViewById(R.id.progressbar).getVisibility());
        // Both colours must appear in the samples, which shows that the GIF changes frames while
        // its page is selected.
        Set<Integer> frames = colours(gif);
        assertTrue(frames.toString(), frames.contains(RED) && frames.contains(BLUE));

        // Position 2 holds id 3, the video. Leaving the GIF page stops its animation.
        swipeTo(detail, 2, "Short clip");
        assertFalse(gif.isAnimating());
        View videoPage = page(detail);
        VideoView video = videoPage.findViewById(R.id.video);
        ShadowVideoView player = shadowOf(video);
        assertTrue(player.getVideoURIString().endsWith("/images/blue.png"));
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertTrue(video.isShown());
        assertEquals(View.GONE, videoPage.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, videoPage.findViewById(R.id.progressbar).getVisibility());
        // the player tells the video is prepared
        player.getOnPreparedListener().onPrepared(null);
        idle(1000);
        assertEquals(View.GONE, videoPage.findViewById(R.id.progressbar).getVisibility());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

        // back on the GIF it plays again, the video pauses
        swipeTo(detail, 3, "Dancing squares");
        await(gif::isAnimating);
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        // an item without a type shows as a still image
        ImageItem untyped = ((Application) RuntimeEnvironment.getApplication()).getAllItems().get(0);
        untyped.setType(null);
        swipeTo(detail, 0, untyped.getTitle());
        assertEquals(View.VISIBLE, page(detail).findViewById(R.id.image).getVisibility());
    }

    /**
     * The shown Snackbar telling _text.
     */
    static View snackbar(final Activity _activity, final String _text) throws Exception {
        await(() -> find(_activity.getWindow().getDecorView(), _text) != null);
        // Returns the parent of the matched text view, the Snackbar layout, so callers can reach
        // its action button.
        return (View) find(_activity.getWindow().getDecorView(), _text).getParent();
    }

    private static View find(View _view, String _text) {
        // Matches the Snackbar text view only when it is shown and its text is exactly equal to
        // the given one.
        return Screen.find(_view, view -> view.getId() == R.id.snackbar_text && view.isShown()
                && ((TextView) view).getText().toString().equals(_text));
    }

    private static void send(View _page, String _comment) {
        ((EditText) _page.findViewById(R.id.comments_input_text)).setText(_comment);
        _page.findViewById(R.id.fab_comment).performClick();
    }

    /**
     * The comments of item _id as the stub server stores them.
     */
    private static List<ImageItem.Comment> served(String _id) throws Exception {
        // Asks the stub server directly for up to ten items from the start, so the test sees the
        // server's stored state rather than the app's.
        URL url = new URL(Settings.serverUrlBase.get() + "phpScripts/items.php?lastItemId=0&amount=10&type=100");
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            for (ImageItem item : new Gson().fromJson(in, ContentResult.class).getItems()) {
                if (item.getId().equals(_id)) {
                    // An item whose comments are null yields an empty list. The method returns
                    // null only when the id is not among the served items.
                    return item.getComments() != null ? item.getComments() : new ArrayList<ImageItem.Comment>();
                }
            }
        }
        return null;
    }

    @Test
    public void aSignedInUserCommentsOnceIn30sAndLikesOrReportsACommentOnce() throws Exception {
        // Opens id 1 again, this time not loled, so its comments start from the server's own
        // three.
        final DetailActivity detail = open(0, 4, false);
        DatabaseHelper database = ((Application) detail.getApplication()).getDatabaseHelper();
        final View page = page(detail);
        final LinearLayout comments = page.findViewById(R.id.comments_layout);
        // the server's comments with badges, times and likes; the input row last
        assertEquals(4, comments.getChildCount());
        View ann = comments.getChildAt(0);
        assertEquals("Ann [Admin]", text(ann, R.id.user));
        Spanned badge = (Spanned) ((TextView) ann.findViewById(R.id.user)).getText();
        // In "Ann [Admin]", characters 4 to 11 cover "[Admin]". The span over that range must use
        // the accent colour.
        assertEquals(detail.getResources().getColor(R.color.accent), badge.getSpans(4, 11, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("What a light!", text(ann, R.id.message));
        assertEquals("05.03.2016 14:30", text(ann, R.id.date));
        assertEquals("Like (2)", text(ann, R.id.like));
        final View bob = comments.getChildAt(1);
        assertEquals("Bob [Mod]", text(bob, R.id.user));
        assertEquals("Cleo", text(comments.getChildAt(2), R.id.user));

        // a like and a report, each once
        bob.findViewById(R.id.like).performClick();
        // Liking Bob's comment moves its count from the displayed value to "Like (1)". The report
        // link then hides, so a comment takes either a like or a report.
        await(() -> text(comments.getChildAt(1), R.id.like).equals("Like (1)"));
        assertEquals(View.GONE, comments.getChildAt(1).findViewById(R.id.report).getVisibility());
        comments.getChildAt(2).findViewById(R.id.report).performClick();
        // A report first asks for confirmation in a Snackbar. Only its action sends the report.
        snackbar(detail, "Report this comment?").findViewById(R.id.snackbar_action).performClick();
        await(() -> comments.getChildAt(2).findViewById(R.id.report).getVisibility() == View.GONE);
        assertEquals(View.GONE, comments.getChildAt(2).findViewById(R.id.like).getVisibility());
        // The server now holds one like on Bob's comment and one flag on Cleo's. The local table
        // records both under post 1, keyed by comment ids "102" and "103".
        assertEquals(1, served("1").get(1).getLikes().intValue());
        assertEquals(1, served("1").get(2).getFlag().intValue());
        assertTrue(database.getCommentLikeDao().getLastCommentForPIDCID(1, "102").getLike());
        assertTrue(database.getCommentLikeDao().getLastCommentForPIDCID(1, "103").getReport());

        // signed out, the comment waits for the sign-in
        Plus.AccountApi.clearDefaultAccount(detail.mGoogleApiClient);
        send(page, "Wow");
        snackbar(detail, "Sign in with Google+ first?").findViewById(R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(GooglePlusLogin.class.getName(), login.intent.getComponent().getClassName());
        // The sign-in activity is started with RC_SIGN_IN_AUTOMATIC both as its request code and
        // as its extra.
        assertEquals(GooglePlusLogin.RC_SIGN_IN_AUTOMATIC, login.requestCode);
        assertEquals(GooglePlusLogin.RC_SIGN_IN_AUTOMATIC, login.intent.getIntExtra(GooglePlusLogin.EXTRA_SIGN_IN_AUTOMATIC, 0));
        GooglePlusLogin signIn = Robolectric.buildActivity(GooglePlusLogin.class, login.intent).setup().get();
        await(signIn::isFinishing);
        // Hands the sign-in result back by hand, as the framework would, so the waiting comment
        // gets sent.
        shadowOf(detail).receiveResult(login.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        // the input row gives its place to the comment sent
        await(() -> comments.getChildAt(3).findViewById(R.id.message) != null);
        // The count stays at 4 because the sent comment takes the input row's place.
        assertEquals(4, comments.getChildCount());
        assertEquals("Wow", text(comments.getChildAt(3), R.id.message));
        assertEquals("Local user", text(comments.getChildAt(3), R.id.user));
        assertEquals("gerade eben", text(comments.getChildAt(3), R.id.date));
        ImageItem.Comment sent = served("1").get(3);
        assertEquals("Wow", sent.getText());
        assertEquals("local", sent.getUid());
        // The comment id stored by the server matches the last comment recorded locally for post
        // 1.
        assertEquals(sent.getCid(), database.getCommentDao().getLastCommentForPID(1).getCid());

        // 3 to 160 characters
        swipeTo(detail, 3, "Dancing squares");
        View other = page(detail);
        send(other, "ab");
        snackbar(detail, "Your comment is too short.");
        // Builds a string of 161 "x"s, one over the limit. With "ab", which is two characters,
        // this frames the allowed range of 3 to 160.
        send(other, new String(new char[161]).replace('\0', 'x'));
        snackbar(detail, "Your comment is too long.");
        assertEquals(0, served("2").size());
        send(other, new String(new char[160]).replace('\0', 'x'));
        // A 160-character comment is accepted, and it is the first one the server holds for item
        // 2.
        await(() -> served("2").size() == 1);

        // within 30 s of its last comment an item takes none
        swipeTo(detail, 2, "Short clip");
        // Swiping away and back makes the page show item 1 again, read from the state the app has
        // kept.
        swipeTo(detail, 4, "Morning light");
        LinearLayout again = page(detail).findViewById(R.id.comments_layout);
        assertEquals(4, again.getChildCount());
        assertEquals("Wow", text(again.getChildAt(3), R.id.message));
        // Bob's comment remains liked, so its report link stays hidden.
        assertEquals(View.GONE, again.getChildAt(1).findViewById(R.id.report).getVisibility());
        // With the last comment under 30 s old, the page shows no input field.
        assertNull(page(detail).findViewById(R.id.comments_input_text));
    }
}
