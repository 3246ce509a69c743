/*
 * Handles Parse push broadcasts whose "com.parse.Data" JSON contains "megalolcustomnotification".
 * The superclass runs first. The payload is then parsed with Gson into ParseResult, and its custom
 * section is dispatched by type. "appstore" and "appbitch" act only when the given package is not
 * installed: the first posts a store notification, the second opens MarketReceiverActivity
 * directly. "update" posts a notification when the installed version is older than appversion.
 * "notification" posts a plain one to MainActivity, and "image" is handed to AlarmReceiver as a
 * daily-report broadcast. Errors are printed and the push is dropped.
 */
package com.ixrito.app.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;

import at.valtetia.common.notification.NotySender;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.ixrito.app.R;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.activities.MarketReceiverActivity;
import com.ixrito.app.net.ParseResult;
import com.ixrito.app.net.ParseResult.ParseCustomNotification;
import com.ixrito.app.util.settings.Settings;
import com.parse.ParsePushBroadcastReceiver;

import java.util.Random;

public class ParseJsonReceiver extends ParsePushBroadcastReceiver{

    /**
     * Put as true into the bundle of notifications built by startNotification.
     */
    public static final String BUNDLE_EXTRA_PUSH_NOTIFICATION = "BUNDLE_EXTRA_PUSH_NOTIFICATION";
    /**
     * 1000 * 60 * 60 = 3,600,000 ms, the exclusive upper bound of the random delay added in
     * startAppStoreNotification.
     */
    public static final int RANDOM_DELAY_OF_SHOWING_NOTIFICATION = 1000 * 60 * 60; // a hour

    @Override
    protected void onPushReceive(final Context context, Intent intent) {
        // The superclass runs first, so the push library's own handling still happens for every
        // push.
        super.onPushReceive(context, intent);
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            String json = extras.getString("com.parse.Data");
            // The cheap substring check skips Gson parsing for payloads that cannot contain the
            // custom section.
            if (json != null && json.contains("megalolcustomnotification")) {
                try {
                    Gson gson = new Gson();
                    // Malformed JSON throws and is caught below, so a bad payload does nothing
                    // beyond the superclass handling.
                    ParseResult parseResult = gson.fromJson(json, ParseResult.class);
                    if (parseResult.getMegalolcustomnotification() != null) {
                        handleCustomNotification(context, parseResult.getMegalolcustomnotification());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handleCustomNotification(Context _context, ParseCustomNotification parseResult) {
        // Types are matched case-insensitively; a null or unrecognised type does nothing.
        if(parseResult.getType() == null) {

        }else if(parseResult.getType().equalsIgnoreCase("appstore")) {
            startAppStoreNotification(_context, parseResult);
        }else if(parseResult.getType().equalsIgnoreCase("appbitch")) {
            startAppStoreBitchNotification(_context, parseResult);
        }else if(parseResult.getType().equalsIgnoreCase("update")) {
            startAppUpdateNotification(_context, parseResult);
        }else if(parseResult.getType().equalsIgnoreCase("notification")) {
            startNotification(_context, parseResult);
        }else if(parseResult.getType().equalsIgnoreCase("image")) {
            startImageNotification(_context, parseResult);
        }
    }

    /**
     * Opens MarketReceiverActivity directly, with no notification, and only when the package is
     * not installed.
     */
    private void startAppStoreBitchNotification(Context _context, ParseCustomNotification parseResult) {
        try {
            PackageManager packageManager = _context.getPackageManager();
            // getPackageInfo throws when the package is missing, which lands in the empty catch
            // and continues; when it succeeds the app is installed and the method returns.
            PackageInfo info = packageManager.getPackageInfo(parseResult.getPackageid(), PackageManager.GET_ACTIVITIES);
            if(info == null) {

            }else
                return;
        } catch (Exception e) {

        }
        try {
            Bundle b = new Bundle();
            // The keys "packageID" and "BUNDLE_TACKING_LINK" are the same ones used by the update
            // and app-store handlers.
            b.putString("packageID", parseResult.getPackageid());
            if(parseResult.getTrackinglink() != null) {
                b.putString("BUNDLE_TACKING_LINK", parseResult.getTrackinglink());
            }

            // @formatter:off
            Intent i =
                    new Intent(_context,
                            MarketReceiverActivity.class);
            // NEW_TASK is required because the activity is started from a receiver context, not
            // from an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extras are nested under AlarmReceiver.INTENT_EXTRA_BUNDLE rather than put on the
            // intent directly.
            i.putExtra(AlarmReceiver.INTENT_EXTRA_BUNDLE, b);
            _context.startActivity(i);
            // @formatter:on
            Answers.getInstance().logCustom(new CustomEvent("Push")
                    .putCustomAttribute("Bitch", ""+parseResult.getPackageid()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the daily-report path by broadcasting to AlarmReceiver with the same command and type
     * as the alarm intent, so its enabled-setting and flavor checks apply as well.
     */
    private void startImageNotification(Context context, ParseCustomNotification parseResult) {
        Intent senderIntent = new Intent(context, AlarmReceiver.class);
        senderIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        senderIntent.setType("AlarmReceiver");
        senderIntent.putExtra(AlarmReceiver.COMMAND, AlarmReceiver.COMMAND_DAILY_REPORT);
        if(parseResult.getTitle() != null) {
            senderIntent.putExtra(AlarmReceiver.TITLE, parseResult.getTitle());
        }
        if(parseResult.getLink() != null) {
            senderIntent.putExtra(AlarmReceiver.IMAGE_LINK, parseResult.getLink());
        }
        context.sendBroadcast(senderIntent);
        Answers.getInstance().logCustom(new CustomEvent("Push")
                .putCustomAttribute("Image Notification", ""+parseResult.getTitle()));
    }

    /**
     * If reading the enabled setting throws, the error is printed and the notification is still
     * shown.
     */
    private void startNotification(final Context _context, ParseCustomNotification parseResult) {
        try {
            if(!Settings.notificationEnabled.get())
                return;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            Bundle b = new Bundle();
            b.putBoolean(BUNDLE_EXTRA_PUSH_NOTIFICATION, true);
            // Title and message come straight from the payload, and tapping opens MainActivity.
            NotySender ns = new NotySender(_context, parseResult.getTitle(), parseResult.getMessage(), MainActivity.class, b, R.drawable.ic_news_pressed);
            ns.setBigIcon(R.drawable.launcher);

            // Vibrate and sound are Boolean objects; null counts as off.
            if(parseResult.getVibrate() != null && parseResult.getVibrate())
                ns.setVibrate(true);
            if (parseResult.getSound() != null && parseResult.getSound()) {
                ns.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
            }

            long time = System.currentTimeMillis();
            // A time from the payload replaces the current time as the schedule time.
            if(parseResult.getTime() != null) {
                time = parseResult.getTime();
            }
            ns.setAutoCancle(true);
            ns.setScheduleTime(time);
            ns.sendNotificationImediately();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies when the installed versionCode is lower than appversion, e.g. installed 12 and
     * appversion 15 notifies, while 15 or higher returns. A null appversion with the app installed
     * also returns. When the lookup throws, the error is printed and the notification is still
     * sent.
     */
    private void startAppUpdateNotification(final Context _context, ParseCustomNotification parseResult) {
        try {
            try {
                PackageManager packageManager = _context.getPackageManager();
                PackageInfo info = packageManager.getPackageInfo(parseResult.getPackageid(), PackageManager.GET_ACTIVITIES);
                if(info == null) {

                }else if(parseResult.getAppversion() == null || (info.versionCode >= parseResult.getAppversion() && info != null)){
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            Bundle b = new Bundle();
            // Flags the bundle so MarketReceiverActivity receives BUNDLE_SHOW_APP_UPDATE as true.
            b.putBoolean("BUNDLE_SHOW_APP_UPDATE", true);
            b.putString("packageID", parseResult.getPackageid());
            if(parseResult.getTrackinglink() != null) {
                b.putString("BUNDLE_TACKING_LINK", parseResult.getTrackinglink());
            }
            // Tapping this notification opens MarketReceiverActivity with the package id and
            // optional tracking link.
            NotySender ns = new NotySender(_context, parseResult.getTitle(), parseResult.getMessage(), MarketReceiverActivity.class, b, R.drawable.ic_news_pressed);
            ns.setBigIcon(R.drawable.launcher);

            if(parseResult.getVibrate() != null && parseResult.getVibrate())
                ns.setVibrate(true);
            if (parseResult.getSound() != null && parseResult.getSound())
                ns.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

            long time = System.currentTimeMillis();
            if(parseResult.getTime() != null) {
                time = parseResult.getTime();
            }
            ns.setAutoCancle(true);
            ns.setScheduleTime(time);
            ns.sendNotificationImediately();
            // The Answers event is logged only after the notification was sent without an
            // exception.
            Answers.getInstance().logCustom(new CustomEvent("Push")
                    .putCustomAttribute("Update Notification", ""+parseResult.getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Store-icon notification for a package that is not installed; installed packages return
     * early, and a failed lookup continues.
     */
    private void startAppStoreNotification(final Context _context, ParseCustomNotification parseResult) {
        try {
            PackageManager packageManager = _context.getPackageManager();
            // Success means the package exists, and the else branch returns; a missing package
            // throws into the empty catch and continues.
            PackageInfo info = packageManager.getPackageInfo(parseResult.getPackageid(), PackageManager.GET_ACTIVITIES);
            if(info == null) {

            }else
                return;
        } catch (Exception e) {

        }
        try {
            Bundle b = new Bundle();
            b.putString("packageID", parseResult.getPackageid());
            if(parseResult.getTrackinglink() != null) {
                b.putString("BUNDLE_TACKING_LINK", parseResult.getTrackinglink());
            }
            NotySender ns = new NotySender(_context, parseResult.getTitle(), parseResult.getMessage(), MarketReceiverActivity.class, b, R.drawable.ic_notification_google_play_store);
            ns.setBigIcon(R.drawable.ic_notification_play_store_big);

            if(parseResult.getVibrate() != null && parseResult.getVibrate())
                ns.setVibrate(true);
            if (parseResult.getSound() != null && parseResult.getSound())
                ns.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());

            long time = System.currentTimeMillis();
            if(parseResult.getTime() != null) {
                time = parseResult.getTime();
            }
            // nextInt gives 0 to 3,599,999, e.g. base time T plus 1,234,567 ms schedules about
            // 20.6 minutes later.
            time = time + new Random().nextInt(RANDOM_DELAY_OF_SHOWING_NOTIFICATION);
            ns.setAutoCancle(true);
            ns.setScheduleTime(time);
            ns.sendNotificationImediately();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
