/*
 * Posts a status-bar notification described entirely by the extras of the broadcast it receives.
 * NotySender writes those extras under the key constants declared here, and onReceive reads them
 * back. It fills in a default tag and id, loads an optional big picture from an app-private file,
 * and builds a content intent that opens the named activity class with the forwarded bundle. Up to
 * two action buttons are added through setActionButton from separate key groups. The result is
 * posted with NotificationManager under its tag and id pair.
 */
package at.valtetia.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

public class NotyReceiver extends BroadcastReceiver {

	/**
	 * Id used when the sender gives none or gives 0, so an id of 0 is never posted.
	 */
	public static final int NOTIFICATION_ID = 10101;
	/**
	 * Extra keys under which each action intent hands the notification's id and tag to the
	 * activity it starts.
	 */
	public static final String INTENT_EXTRA_NOTIFICATION_ID = "INTENT_EXTRA_NOTIFICATION_ID";
	public static final String INTENT_EXTRA_NOTIFICATION_TAG = "INTENT_EXTRA_NOTIFICATION_TAG";
	public static final int NOTIFICATION_REQUEST_CODE = 101011;

	public static final String NOTIFICATION_TAG = "funnyslim";

	/**
	 * Extra keys that NotySender writes onto its broadcast and onReceive reads back; the two
	 * numbered groups below describe action buttons 1 and 2.
	 */
	public static final String TITLE = "TITLE";
	public static final String TEXT = "TEXT";
	public static final String TIME = "TIME";
	public static final String SMALL_ICON = "SMALL_ICON";
	public static final String CLASS_NAME = "CLASS_NAME";

	public static final String BUNDLE_1 = "BUNDLE_ACTION_1";
	public static final String CLASS_1 = "CLASS_1";
	public static final String TITLE_1 = "TITLE_1";
	public static final String ICON_1 = "ICON_1";

	public static final String BUNDLE_2 = "BUNDLE_ACTION_2";
	public static final String CLASS_2 = "CLASS_2";
	public static final String TITLE_2 = "TITLE_2";
	public static final String ICON_2 = "ICON_2";

	public static final String INTENT_EXTRA_BUNDLE = "INTENT_EXTRA_BUNDLE";
	public static final String INTENT_BUNDLE = "INTENT_BUNDLE";
	public static final String VIBRATE = "VIBRATE";
	public static final String BIGTEXT = "BIGTEXT";
	public static final String SOUND = "SOUND";
	public static final String TAG_AUTO_CANCLE = "TAG_AUTO_CANCLE";
	public static final String BIG_IMAGE = "BIG_IMAGE";
	public static final String BIG_ICON = "BIG_ICON";
	public static final String BUNDLE_EXTRA_IMAGE_FILE_NAME = "BUNDLE_EXTRA_IMAGE_FILE_NAME";
	public static final String TAG = "tag";
	public static final String TAG_ID = "tagid";

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		return super.peekService(myContext, service);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(Context context, Intent intent) {

		Class intentClass = null;
		Bundle inputBundle = intent.getExtras();

		// The caller's own bundle, forwarded unchanged to the activity opened by tapping the
		// notification; it may be null.
		Bundle newBundle = inputBundle.getBundle(INTENT_BUNDLE);

		Log.e("NOTY", "BUNDLE AVAILABLE IN NOTYRECEIVER: " + (newBundle != null));

		String tag = inputBundle.getString(TAG);
		if (tag == null) {
			tag = NOTIFICATION_TAG;
		}

		// getInt gives 0 for a missing key, so both an unset id and an explicit 0 fall back to
		// NOTIFICATION_ID.
		int id = inputBundle.getInt(TAG_ID);
		if (id == 0)
			id = NOTIFICATION_ID;

		String title = inputBundle.getString(TITLE);
		String text = inputBundle.getString(TEXT);
		long time = inputBundle.getLong(TIME);
		int iconResId = inputBundle.getInt(SMALL_ICON);
		int bigIconResId = inputBundle.getInt(BIG_ICON);
		String className = inputBundle.getString(CLASS_NAME);
		boolean vibrate = inputBundle.getBoolean(VIBRATE);
		// Big text and auto-cancel are on unless the sender turned them off.
		boolean bigtext = inputBundle.getBoolean(BIGTEXT, true);
		boolean autoCancel = inputBundle.getBoolean(TAG_AUTO_CANCLE, true);
		String sound = inputBundle.getString(SOUND);

		// A missing or unloadable class name leaves intentClass null, and the exception is
		// dropped.
		try {
			intentClass = Class.forName(className);
		} catch (Exception e) {
		}

		Bitmap bitmap = null;

		// The picture arrives as a file name, not as pixels; after decoding, the file is deleted,
		// so each file can be shown only once.
		String filename = inputBundle.getString(BUNDLE_EXTRA_IMAGE_FILE_NAME);
		if (filename != null) {
			try {
				FileInputStream fis = context.openFileInput(filename);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();

				Log.e("NOTY", "BIG IMAGE FILE: " + filename);

				File file = context.getFileStreamPath(filename);
				file.delete();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Intent i = new Intent(context, intentClass);
		// Together these flags bring an existing instance of the target to the top and hand it the
		// intent through onNewIntent instead of stacking a new copy.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra(INTENT_EXTRA_BUNDLE, newBundle);

		// The request code is the notification id and FLAG_UPDATE_CURRENT is set, so two
		// notifications with the same id share one PendingIntent and the later bundle replaces the
		// earlier one; different ids keep separate ones.
		final PendingIntent contentIntent =
				PendingIntent.getActivity(context, id, i, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(text);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setSmallIcon(iconResId);
		mBuilder.setWhen(time);
		mBuilder.setAutoCancel(autoCancel);

		// A decoded picture takes precedence: it uses the big-picture style with the text as
		// summary, and the big-text style is considered only when there is no picture.
		if (bitmap != null) {
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
			style.bigPicture(bitmap);
			style.setBigContentTitle(title);
			style.setSummaryText(text);
			mBuilder.setStyle(style);
		} else {
			Log.i("NOTY", "No iamge available");
			if (bigtext) {
				mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
			}
		}

		// An unset icon id (0), or a resource that isn't a decodable bitmap, gives null and leaves
		// no large icon.
		Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), bigIconResId);
		if (bigIcon != null) {
			mBuilder.setLargeIcon(bigIcon);
		}

		if (sound != null) {
			// The sound string is parsed as a URI and played on the notification stream.
			mBuilder.setSound(Uri.parse(sound), AudioManager.STREAM_NOTIFICATION);
		}

		// Both slots go through the same helper with their own key group; a slot whose class name
		// is missing adds no button.
		setActionButton(mBuilder, context, inputBundle, tag, id, ICON_1, TITLE_1, CLASS_1, BUNDLE_1);
		setActionButton(mBuilder, context, inputBundle, tag, id, ICON_2, TITLE_2, CLASS_2, BUNDLE_2);

		Notification notification = mBuilder.build();

		if (vibrate) {
			// Vibration is added to the default set rather than replacing it.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// This assigns the whole flags word, so it ends up holding only FLAG_AUTO_CANCEL or
		// nothing, whatever the builder had set.
		notification.flags = autoCancel ? Notification.FLAG_AUTO_CANCEL : 0;

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The tag and id pair identifies the notification; posting again with an equal pair
		// replaces it in place.
		nm.notify(tag, id, notification);

	}

	/**
	 * Adds one action button from the slot selected by the four key parameters. Icon and title are
	 * used as read, and a button is added only when the class name loads. Any exception is printed
	 * and only that button is skipped, so the notification itself is still posted.
	 */
	private void setActionButton(NotificationCompat.Builder mBuilder, Context context, Bundle inputBundle,
			String tag, int id, String iconId, String titleId, String classId, String bundleId) {

		try {
			int icon = inputBundle.getInt(iconId);
			String title = inputBundle.getString(titleId);
			String className = inputBundle.getString(classId);

			Class intentClass = null;
			try {
				intentClass = Class.forName(className);
			} catch (Exception e) {
			}

			if (intentClass != null) {
				Intent actionIntent = new Intent(context, intentClass);

				// The action carries the tag and id this notification was posted under.
				actionIntent.putExtra(INTENT_EXTRA_NOTIFICATION_TAG, tag);
				actionIntent.putExtra(INTENT_EXTRA_NOTIFICATION_ID, id);
				actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				actionIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				try {
					// The slot's own bundle, if any, is forwarded under the same key the content
					// intent uses.
					if (inputBundle.getBundle(bundleId) != null)
						actionIntent.putExtra(INTENT_EXTRA_BUNDLE, inputBundle.getBundle(bundleId));
				} catch (Exception e) {
				}

				// The request code mixes the notification id into the icon resource id, so actions of
				// different notifications keep their own PendingIntents; within one notification two
				// actions with the same icon and class share one and the later one's extras win.
				final PendingIntent actionPendingIntent =
						PendingIntent.getActivity(context, 31 * id + icon, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				mBuilder.addAction(icon, title, actionPendingIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
