/*
 * Robolectric tests of when RateDialog.show displays the rating prompt, driven by the counters and
 * timestamps it keeps in the activity's ".ratedialog" preferences. launchUntilPrompt calls show
 * exactly the configured number of launches with a backdated first-launch time, so each test
 * starts from the moment the prompt first appears. The tests then rewrite stored timestamps
 * directly to simulate days passing. Before each further show they call ShadowDialog.reset, so
 * that getLatestDialog reports only a dialog shown by that call.
 */
package at.valtetia.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

	/**
	 * One day in milliseconds: 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private Activity mActivity;
	private SharedPreferences mPrefs;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The same preferences file that RateDialog reads, opened in private mode (0), so the test
		// can read and backdate its values.
		mPrefs = mActivity.getSharedPreferences(mActivity.getPackageName() + ".ratedialog", 0);
	}

	/** Calls show until the launch threshold is reached, the first launch lying the given days back. */
	private RateDialog launchUntilPrompt(long _daysAgo) {
		// The number of show calls the dialog waits for, taken from resources so the test follows
		// the configured value.
		int launches = mActivity.getResources().getInteger(R.integer.ratedialog_launches_until_prompt);
		for (int i = 0; i < launches; i++) {
			// The backdating runs after the first show call, so the remaining calls read the
			// backdated first-launch time.
			if (i == 1) {
				mPrefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - _daysAgo * DAY).commit();
			}
			// The check runs before each call. With a threshold of 3, calls 1 and 2 must show
			// nothing, and only call 3 may show the dialog.
			assertNull("shown before the threshold", ShadowDialog.getLatestDialog());
			RateDialog.show(mActivity, "Horoscope", RateDialog.APP_STORE.PLAY, false);
		}
		return (RateDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsOnceLaunchesAndDaysPassAndRatingOpensTheStore() {
		RateDialog dialog = launchUntilPrompt(2);
		assertTrue(dialog.isShowing());
		assertEquals(mActivity.getResources().getInteger(R.integer.ratedialog_launches_until_prompt),
				mPrefs.getLong("launch_count", 0));

		long now = SystemClock.uptimeMillis();
		// A touch on the rating bar alone counts as rating: it opens the Play Store page for this
		// package and closes the dialog.
		dialog.findViewById(R.id.dialog_rating_bar).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

		Intent store = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + mActivity.getPackageName(), store.getDataString());
		assertTrue(mPrefs.getBoolean("rateclicked", false));
		assertFalse(dialog.isShowing());

		// Rated: never again unless forced.
		ShadowDialog.reset();
		RateDialog.show(mActivity, "Horoscope", RateDialog.APP_STORE.PLAY, false);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void tooRecentFirstLaunchWaits() {
		// The threshold of launches is reached, but the first launch lies 0 days back, so the
		// dialog stays hidden even on one more launch.
		launchUntilPrompt(0);
		RateDialog.show(mActivity, "Horoscope", RateDialog.APP_STORE.PLAY, false);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void laterRemindsAfterDaysAndCancelStopsForGood() {
		RateDialog dialog = launchUntilPrompt(5);
		// The first button is "later". It closes the dialog and stores when it was pressed.
		dialog.getBtn1().performClick();
		assertFalse(dialog.isShowing());
		assertTrue(mPrefs.getLong("date_reminder_pressed", 0) > 0);

		ShadowDialog.reset();
		RateDialog.show(mActivity, "Horoscope", RateDialog.APP_STORE.PLAY, false);
		assertNull("reminded too early", ShadowDialog.getLatestDialog());

		int remind = mActivity.getResources().getInteger(R.integer.ratedialog_days_before_reminding);
		// Backdates the reminder press by one day more than the configured wait, so the next show
		// counts as due.
		mPrefs.edit().putLong("date_reminder_pressed", System.currentTimeMillis() - (remind + 1) * DAY).commit();
		RateDialog.show(mActivity, "Horoscope", RateDialog.APP_STORE.PLAY, false);
		dialog = (RateDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Cancelling, as opposed to "later", stores dontshow. After the looper runs, plain shows
		// stop for good.
		dialog.cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(mPrefs.getBoolean("dontshow", false));
		ShadowDialog.reset();
		RateDialog.show(mActivity, "Horoscope", RateDialog.APP_STORE.PLAY, false);
		assertNull(ShadowDialog.getLatestDialog());

		// Forced, it shows anyway, without the later button.
		RateDialog.show(mActivity, "Horoscope", RateDialog.APP_STORE.AMAZON, true);
		dialog = (RateDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(dialog.getBtn1().isShown());
	}
}
