/*
 * Robolectric tests that drive NotySender against the shadowed notification and alarm services and
 * read back what was posted. Each test builds a sender through the sender helper, which fixes the
 * title, text, target activity and icon and varies only the bundle's KEY string. An immediate send
 * becomes visible only after the main looper is idled. A scheduled send instead registers an
 * alarm; the test fires that alarm's saved broadcast intent by hand, and the receiver then posts
 * under NotyReceiver's default tag and id.
 */
package at.valtetia.common.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotySenderTest {

	/**
	 * Robolectric's application context, from which the notification and alarm services are looked
	 * up.
	 */
	private Context mContext;
	private NotificationManager mManager;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// Every test reads posted notifications back through this manager's shadow, keyed by tag
		// and id.
		mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The bundle carries one string under "KEY". The tests later find it again in the intent that
	 * opens the activity, which shows the extras travel through the notification.
	 */
	private NotySender sender(String _key) {
		Bundle extra = new Bundle();
		extra.putString("KEY", _key);
		return new NotySender(mContext, "Daily horoscope", "A good day", Activity.class, extra,
				android.R.drawable.star_on);
	}

	@Test
	public void postsBigPictureWithActionsAndOpensTheActivityWithTheBundle() {
		NotySender sender = sender("leo");
		Bitmap picture = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// Returns the name of the file the picture is stored in. The test later checks that this
		// file no longer exists once the notification has been posted.
		String file = sender.setBigBitmap(picture);
		sender.setActionButton1(android.R.drawable.star_off, "Open", Activity.class, null);
		sender.setTag("daily");
		sender.setId(7);
		sender.sendNotificationImediately();
		// Without idling the main looper, the notification is not yet in the manager when it is
		// queried below.
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf(mManager).getNotification("daily", 7);
		assertNotNull(n);
		assertEquals("Daily horoscope", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("A good day", n.extras.getString(Notification.EXTRA_TEXT));
		// The 40x20 red bitmap must come back intact: width 40, and red at pixel (3, 3).
		Bitmap big = (Bitmap) n.extras.get(Notification.EXTRA_PICTURE);
		assertEquals(40, big.getWidth());
		assertEquals(Color.RED, big.getPixel(3, 3));
		assertEquals(1, n.actions.length);
		assertEquals("Open", n.actions[0].title.toString());
		// The image file is read once and removed.
		assertTrue(!mContext.getFileStreamPath(file).exists());

		// The content intent has to open Activity and carry the sender's bundle under
		// INTENT_EXTRA_BUNDLE, here with KEY "leo".
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Activity.class.getName(), open.getComponent().getClassName());
		assertEquals("leo", open.getBundleExtra(NotyReceiver.INTENT_EXTRA_BUNDLE).getString("KEY"));
	}

	@Test
	public void scheduledWithoutPictureItPostsBigTextUnderTheDefaults() {
		NotySender sender = sender("aries");
		// Scheduling only registers an alarm at the given trigger time, 123456 ms. The assertNull
		// below confirms that nothing has been posted yet.
		sender.sendNotification(123456L);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(123456L, alarm.getTriggerAtMs());
		assertNull(shadowOf(mManager).getNotification(NotyReceiver.NOTIFICATION_TAG, NotyReceiver.NOTIFICATION_ID));

		PendingIntent fire = alarm.operation;
		// Broadcasts the alarm's saved intent directly, standing in for the alarm going off, so
		// the receiver builds the notification.
		mContext.sendBroadcast(shadowOf(fire).getSavedIntent());
		shadowOf(Looper.getMainLooper()).idle();

		Notification n = shadowOf(mManager).getNotification(NotyReceiver.NOTIFICATION_TAG, NotyReceiver.NOTIFICATION_ID);
		assertEquals("A good day", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		// The support-library style name is mapped to the platform's:
		// "android.support.v4.app.NotificationCompat$BigTextStyle" becomes
		// "android.app.Notification$BigTextStyle", which is the template the posted notification
		// must name.
		assertEquals(NotificationCompat.BigTextStyle.class.getName().replace("android.support.v4.app.NotificationCompat$", "android.app.Notification$"),
				n.extras.getString(Notification.EXTRA_TEMPLATE));
		// A notification without actions may report either null or an empty array, so both count
		// as zero.
		assertEquals(0, n.actions == null ? 0 : n.actions.length);
	}

	@Test
	public void aSecondScheduleUnderTheSameIdCarriesItsOwnTexts() {
		// Both schedules use the default tag and id. The second has different texts and no bundle.
		sender("aries").sendNotification(1000L);
		new NotySender(mContext, "Weekly horoscope", "A good week", Activity.class, null,
				android.R.drawable.star_on).sendNotification(2000L);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
		Intent fire = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		// The alarm the shadow reports next must carry the second sender's text, not the first's.
		assertEquals("A good week", fire.getStringExtra(NotyReceiver.TEXT));
	}

	@Test
	public void actionsOfTwoNotificationsOpenWithTheirOwnBundles() {
		// Ids 7 and 8 give two notifications under the same default tag, each with an action
		// bundle of its own: "action7" and "action8".
		for (int id = 7; id <= 8; id++) {
			NotySender sender = sender("leo");
			Bundle action = new Bundle();
			action.putString("KEY", "action" + id);
			sender.setActionButton1(android.R.drawable.star_off, "Open", Activity.class, action);
			sender.setId(id);
			sender.sendNotificationImediately();
		}
		shadowOf(Looper.getMainLooper()).idle();

		for (int id = 7; id <= 8; id++) {
			Notification n = shadowOf(mManager).getNotification(NotyReceiver.NOTIFICATION_TAG, id);
			// Each action's pending intent must still hold the bundle of its own notification, not
			// the one posted last.
			Intent open = shadowOf(n.actions[0].actionIntent).getSavedIntent();
			assertEquals("action" + id, open.getBundleExtra(NotyReceiver.INTENT_EXTRA_BUNDLE).getString("KEY"));
		}
	}
}
