/*
 * Arms the repeating alarm that delivers the daily-report broadcast to AlarmReceiver. The first
 * trigger is the stored nextNotification when it is still in the future. Otherwise it is now plus
 * pushDays days, with the hour moved to pushTime, and the result is stored. onHandleIntent calls
 * this, and so does AlarmReceiver after each notification.
 */
package com.ixrito.app.receiver;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixrito.app.flavor.BuildFlavor;
import com.ixrito.app.util.settings.Settings;

import java.util.Calendar;

public class ScheduledService extends IntentService {

    public static final long NOTIFICATION_INTERVAL_DAY = AlarmManager.INTERVAL_DAY;
    public static final int NOTIFICATION_INTERVAL_FORCE_PUSH = 1000 * 60 * 15;

    public ScheduledService() {
        super("ScheduledService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("DEBUG",
                "AlarmManager.registerAlarms: reason = ACTION_BOOT_COMPLETED");
        startDailyNotification(getApplicationContext());
    }

    public static void startDailyNotification(Context _context) {
        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        Intent senderIntent = new Intent(_context, AlarmReceiver.class);
        senderIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        senderIntent.setType("AlarmReceiver");
        senderIntent.putExtra(AlarmReceiver.COMMAND, AlarmReceiver.COMMAND_DAILY_REPORT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // the previous repeating alarm.
        PendingIntent sender = PendingIntent.getBroadcast(_context, 0, senderIntent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

        Calendar cal = Calendar.getInstance();
        try{
            // Keeping a future stored time means repeated calls do not push the next notification
            // further away.
            if(Settings.nextNotification.get() > System.currentTimeMillis()) {
                cal.setTimeInMillis(Settings.nextNotification.get());
            }else {
                // Example: pushDays 1, now 21:37, pushTime 9 gives 09:37 the next day. Only the
                // hour is changed, and pushTime 0 or 24 and above leaves the computed time as is.
                cal.setTimeInMillis(cal.getTimeInMillis() + getNextPushDelay());
                if(Settings.pushTime.get() > 0 && Settings.pushTime.get() < 24) {
                    cal.set(Calendar.HOUR_OF_DAY, Settings.pushTime.get());
                }
                Settings.nextNotification.set(cal.getTimeInMillis());
            }
        }catch(Exception e) {
            e.printStackTrace();
            // On failure the time is now plus the delay, with no hour adjustment and nothing
            // stored.
            cal.setTimeInMillis(cal.getTimeInMillis() + getNextPushDelay());
        }
        // The repeat interval equals the same delay, so alarms recur every pushDays days.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), getNextPushDelay(), sender);
    }

    public static long getNextPushDelay() {
        long delay;
        try {
            // pushDays times 86,400,000 ms, e.g. 2 days = 172,800,000 ms. If reading the setting
            // throws, the flavor's default day count is used.
            delay = Settings.pushDays.get() * NOTIFICATION_INTERVAL_DAY;
        } catch (Exception e) {
            e.printStackTrace();
            delay = BuildFlavor.getInstance().getDefaultPushDays() * NOTIFICATION_INTERVAL_DAY;
        }
        return delay;
    }
}
