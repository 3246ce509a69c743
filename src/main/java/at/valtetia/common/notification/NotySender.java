/*
 * Collects notification settings as extras on one broadcast intent addressed to NotyReceiver,
 * which builds and posts the notification when the broadcast arrives. The constructor stores
 * title, text, small icon, target class and optional bundle, and each setter adds one more extra.
 * Setters must run before sending or wrapping, because each send uses the intent as it stands
 * then. Delivery is either immediate through sendBroadcast or scheduled through AlarmManager with
 * a PendingIntent, and a big picture travels as the name of a private file rather than as an
 * extra.
 */
package at.valtetia.common.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;

public class NotySender {

	/**
	 * Broadcast intent aimed at NotyReceiver; every setter adds its extra here.
	 */
	private Intent mSenderIntent;
	private AlarmManager mAlarmManager;
	private Context mContext;

	public NotySender(Context context, String _title, String _text, Class<?> _openIntentClass,
			Bundle intentExtra, int smallIconId) {

		mContext = context;
		mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		mSenderIntent = getSenderContentAsIntent(_title, _text, intentExtra, smallIconId, _openIntentClass);
		mSenderIntent.setFlags(541065216);
		// Every sender builds an intent with the same component and type, so PendingIntents made
		// from them differ only by request code.
		mSenderIntent.setType("NotySender");
	}

	private Intent getSenderContentAsIntent(String _title, String _text, Bundle intentExtra,
			int _smallIconId, Class<?> _openIntentClass) {
		Intent senderIntent = new Intent(mContext, NotyReceiver.class);
		senderIntent.putExtra(NotyReceiver.TITLE, _title);
		senderIntent.putExtra(NotyReceiver.TEXT, _text);
		if (intentExtra != null) {
			senderIntent.putExtra(NotyReceiver.INTENT_BUNDLE, intentExtra);
		}
		senderIntent.putExtra(NotyReceiver.SMALL_ICON, _smallIconId);
		// openIntentClass must not be null; only its name is stored, and the receiver loads the
		// class by that name.
		senderIntent.putExtra(NotyReceiver.CLASS_NAME, _openIntentClass.getName());

		return senderIntent;
	}

	public void setBigIcon(int bigIcon) {
		mSenderIntent.putExtra(NotyReceiver.BIG_ICON, bigIcon);
	}

	public void setScheduleTime(long time) {
		mSenderIntent.putExtra(NotyReceiver.TIME, time);
	}

	public void setVibrate(boolean vibrate) {
		mSenderIntent.putExtra(NotyReceiver.VIBRATE, vibrate);
	}

	public void setBigText(boolean bigText) {
		mSenderIntent.putExtra(NotyReceiver.BIGTEXT, bigText);
	}

	public void setSound(String uri) {
		mSenderIntent.putExtra(NotyReceiver.SOUND, uri);
	}

	public void setActionButton1(int iconId, String title, Class<?> openIntentClass, Bundle intentExtra) {
		mSenderIntent.putExtra(NotyReceiver.BUNDLE_1, intentExtra);
		mSenderIntent.putExtra(NotyReceiver.CLASS_1, openIntentClass.getName());
		mSenderIntent.putExtra(NotyReceiver.TITLE_1, title);
		mSenderIntent.putExtra(NotyReceiver.ICON_1, iconId);
	}

	public void setActionButton2(int iconId, String title, Class<?> openIntentClass, Bundle intentExtra) {
		mSenderIntent.putExtra(NotyReceiver.BUNDLE_2, intentExtra);
		mSenderIntent.putExtra(NotyReceiver.CLASS_2, openIntentClass.getName());
		mSenderIntent.putExtra(NotyReceiver.TITLE_2, title);
		mSenderIntent.putExtra(NotyReceiver.ICON_2, iconId);
	}

	/**
	 * Saves the bitmap as a lossless PNG in app-private storage, named <millis>_noty.png, and
	 * passes only that name; the receiver deletes the file after reading it. The bitmap is
	 * recycled, so the caller must not use it afterwards. The name is returned even if writing
	 * failed.
	 */
	public String setBigBitmap(Bitmap bitmap) {

		String filename = System.currentTimeMillis() + "_" + "noty.png";
		try {
			FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();

			bitmap.recycle();

			mSenderIntent.putExtra(NotyReceiver.BUNDLE_EXTRA_IMAGE_FILE_NAME, filename);
			Log.e("NOTY", "scheduleNotification with image: " + (bitmap != null));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return filename;
	}

	/**
	 * The request code is the id from setId when present, otherwise _id. With FLAG_UPDATE_CURRENT,
	 * an existing PendingIntent with that code is kept but takes the new extras.
	 */
	public PendingIntent getPendingIntent(int _id) {
		return PendingIntent.getBroadcast(mContext, mSenderIntent.getIntExtra(
				NotyReceiver.TAG_ID, _id),
				mSenderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void sendNotification(long startTime) {
		// Without setId the request code is 0 for every sender, and AlarmManager replaces an alarm
		// whose PendingIntent is equal, so scheduling a second such notification cancels the
		// first.
		PendingIntent sender = getPendingIntent(0);
		// RTC takes wall-clock milliseconds and doesn't wake a sleeping device; the time shown
		// comes from setScheduleTime, not from startTime.
		mAlarmManager.set(AlarmManager.RTC, startTime, sender);
	}

	public void sendNotificationImediately() {

		mContext.sendBroadcast(mSenderIntent);
	}

	public void setTag(String tag) {
		mSenderIntent.putExtra(NotyReceiver.TAG, tag);
	}
	public void setId(int id) {
		mSenderIntent.putExtra(NotyReceiver.TAG_ID, id);
	}

	public void setAutoCancle(boolean autoCancel) {
		mSenderIntent.putExtra(NotyReceiver.TAG_AUTO_CANCLE, autoCancel);
	}

}
