/*
 * Turns the daily-report broadcast into a notification. onReceive passes the optional title and
 * image link to doNotification. doNotification logs and stops when notifications are disabled.
 * When the flavor opts in and the app was already started today, it only re-arms the alarm.
 * Otherwise it asks the flavor for push content: a worker thread picks an item, downloads its
 * picture and posts it, and any failure falls back to the default notification. Every notification
 * goes through scheduleNotification, which also calls ScheduledService.startDailyNotification so
 * the next alarm stays armed.
 */
package com.ixrito.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.DateUtils;

import at.valtetia.common.notification.NotySender;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.net.ContentHandler;
import com.ixrito.app.net.ContentResult;
import com.ixrito.app.net.model.ImageItem;
import com.ixrito.app.util.settings.Settings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Extra key whose value selects the action; onReceive acts only when it equals
     * COMMAND_DAILY_REPORT.
     */
    public static final String COMMAND = "COMMAND";
    public static final String COMMAND_DAILY_REPORT = "COMMAND_DAILY_REPORT";
    /**
     * Key under which ParseJsonReceiver nests its bundle when starting MarketReceiverActivity.
     */
    public static final String INTENT_EXTRA_BUNDLE = "INTENT_EXTRA_BUNDLE";
    /**
     * Put as true into the bundle of every notification built by scheduleNotification.
     */
    public static final String BUNDLE_EXTRA_DAILY_NOTIFICATION = "BUNDLE_EXTRA_DAILY_NOTIFICATION";
    /**
     * Holds the id of the shown item, and only when an item was passed to scheduleNotification.
     */
    public static final String BUNDLE_EXTRA_IMAGE_ITEM = "BUNDLE_EXTRA_IMAGE_ITEM";
    /**
     * Optional extra; when present it replaces the chosen item's image URL and becomes the
     * analytics label.
     */
    public static final String IMAGE_LINK = "IMAGE_LINK";
    /**
     * Optional extra; when present it replaces the string-resource title of the notification.
     */
    public static final String TITLE = "TITLE";
    public static final boolean TRACK_FABRIC = false;

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without extras is ignored, because the command is read from them.
        Bundle extras = intent.getExtras();
        if(extras != null) {
            String cmd = extras.getString(COMMAND);
            String title = extras.getString(TITLE);
            String link = extras.getString(IMAGE_LINK);
            // Comparing only after the null check means a missing COMMAND extra does nothing
            // rather than throwing.
            if(cmd != null && cmd.equals(COMMAND_DAILY_REPORT)) {
                doNotification(context, title, link);
            }
        }
    }

    /**
     * Returns null on any failure (bad URL, I/O error, undecodable data), so callers must accept a
     * notification without a picture. The stream is closed and the connection disconnected here.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(src);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (Exception e) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    public static void doNotification(final Context _context, final String _title, final String _link) {

        // The tracker may be null, so every send below is guarded, while the Answers event is
        // logged either way.
        final Tracker tracker = Application.getTracker(_context, R.xml.analytics);
        if(!Settings.notificationEnabled.get()) {
            if(tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PUSH")
                        .setAction("DISABLED")
                        .setLabel("NOTIFICATION")
                        .build());
            }
            // In this branch no notification is shown and the alarm is not re-armed here.
            Answers.getInstance().logCustom(new CustomEvent("Notification")
                    .putCustomAttribute("Disabled", "notification is disabled"));
        }else if(BuildFlavor.getInstance().showDailyNotificationOnlyWhenAppHasNotBeenStarted()
                && Settings.lastStart.get() != null && Settings.lastStart.get() > 0
                && DateUtils.isToday(Settings.lastStart.get())) {
            // Reached only when the flavor opts in and lastStart is a positive timestamp on
            // today's date, e.g. the app was opened this morning; a null or 0 lastStart skips this
            // branch and the notification is built.
            if(tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PUSH")
                        .setAction("ALREADY_OPENED_ON_THIS_DAY")
                        .setLabel("NOTIFICATION")
                        .build());
            }
            // Re-arms the alarm instead of notifying, so the next period is tried again.
            ScheduledService.startDailyNotification(_context);
        }else {
            // The listener decides the outcome: content leads to an item notification, and content
            // or network errors lead to the default one.
            final ContentHandler contentHandler = ContentHandler.createContentHandler(_context, new ContentHandler.ContentListener() {
                @Override
                public void onContentReceived(final ContentResult _result) {
                    // A true result means the flavor consumed the content itself, and nothing more
                    // happens here.
                    if(!BuildFlavor.getInstance().handlePushContent(_context, _result)) {
                        // The Handler is created on the thread running this callback, so the
                        // fallback posted through it runs there and not on the worker.
                        Handler handler = new Handler();
                        // Picking the item and downloading the bitmap run on a separate thread,
                        // keeping the blocking HTTP fetch off the callback's thread.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    ImageItem item = null;
                                    // Prefers the first item of TYPE_IMAGE; otherwise falls back to
                                    // the first item, and an empty list throws into the catch
                                    // below.
                                    for (int x = 0; x < _result.getItems().size(); x++) {
                                        if (_result.getItems().get(x).getType() == ImageItem.TYPE_IMAGE) {
                                            item = _result.getItems().get(x);
                                            break;
                                        }
                                    }
                                    if (item == null)
                                        item = _result.getItems().get(0);

                                    // The pushed IMAGE_LINK wins over the item's own URL, e.g. a
                                    // link from an image push replaces the feed picture.
                                    String imageUrl = item.getImageUrl();
                                    if (_link != null)
                                        imageUrl = _link;
                                    // A null bitmap is allowed; the notification is then shown
                                    // without a big picture.
                                    Bitmap bitmap = getBitmapFromURL(imageUrl);
                                    if (tracker != null) {
                                        // The label is the pushed link if there is one, otherwise
                                        // the item id turned into a string.
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("PUSH")
                                                .setAction("SHOW")
                                                .setLabel(_link != null ? _link : item.getId() + "")
                                                .build());
                                    }
                                    // This is called from the worker thread, unlike the fallback
                                    // path, which is posted back through handler.
                                    scheduleNotification(item, bitmap, _context, BuildFlavor.getInstance().vibrateOnDailyNotification(), _title, null);
                                } catch (Exception e) {
                                    // Any failure here, such as an empty or missing item list,
                                    // ends in the default notification instead of none.
                                    e.printStackTrace();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scheduleDefaultNotification(_context);
                                        }
                                    });
                                }
                            }
                        };
                        thread.start();
                    }
                }

                @Override
                public void onContentError(ContentResult _result) {
                    // Content that came back as an error still yields a notification, the plain
                    // default one.
                    scheduleDefaultNotification(_context);
                }

                @Override
                public void onNetworkError() {
                    // The default notification is tried even without network, and its own failures
                    // are only printed.
                    try {
                        scheduleDefaultNotification(_context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUploaded() {

                }
            });
            // Starts the content request; the listener above handles the result.
            BuildFlavor.getInstance().requestPushContent(contentHandler);
        }
    }

    /**
     * Convenience overload: news icon, launcher big icon and no big-text style.
     */
    public static void scheduleNotification(ImageItem imageItem, Bitmap bitmap, Context _context, boolean _vibrate, String _title, String _msg) {
        scheduleNotification(imageItem, bitmap, _context, _vibrate, _title, _msg, R.drawable.ic_news_pressed, R.drawable.launcher, false);
    }
    /**
     * With a null context nothing is sent and the alarm is not re-armed. Null title or message
     * falls back to string resources.
     */
    public static void scheduleNotification(ImageItem imageItem, Bitmap bitmap, Context _context, boolean _vibrate, String _title, String _msg, int icon, int bigicon, boolean _bigText) {
        if(_context != null) {
            String title = _context.getString(R.string.notification_user_title);
            if(_title != null) {
                title = _title;
            }
            String msg = _context.getString(R.string.notification_user_msg);
            if(_msg != null) {
                msg = _msg;
            }
            Bundle bundle = new Bundle();
            // Marks the launch bundle so the opened MainActivity receives this flag.
            bundle.putBoolean(BUNDLE_EXTRA_DAILY_NOTIFICATION, true);
            if(imageItem != null) {
                bundle.putString(BUNDLE_EXTRA_IMAGE_ITEM, imageItem.getId());
            }
            NotySender ns = new NotySender(_context, title, msg, MainActivity.class, bundle, icon);
            ns.setBigIcon(bigicon);
            if(bitmap != null)
                ns.setBigBitmap(bitmap);
            if(_bigText) {
                ns.setBigText(_bigText);
            }
            ns.setVibrate(_vibrate);
            // A custom sound is applied only when the stored value is non-null and non-empty;
            // otherwise none is set.
            if(Settings.sound.get() != null && !Settings.sound.get().isEmpty()) {
                ns.setSound(Settings.sound.get());
            }
            // The same current timestamp is used as schedule time and send time, so the
            // notification is posted now.
            long time = System.currentTimeMillis();
            ns.setScheduleTime(time);
            ns.sendNotification(time);
            // Re-arming here keeps the daily cycle going after each shown notification.
            ScheduledService.startDailyNotification(_context);
        }
    }

    /**
     * Analytics failures are caught separately, so a failing tracker never stops the default
     * notification below.
     */
    public static void scheduleDefaultNotification(Context _context) {
        try {
            Tracker tracker = Application.getTracker(_context, R.xml.analytics);
            if(tracker != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("PUSH")
                        .setAction("SHOW")
                        .setLabel("DEFAULT_NOTIFICATION")
                        .build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All nulls: resource title and message, no image, no item id and no vibration.
        scheduleNotification(null, null, _context, false, null, null);
    }
}
