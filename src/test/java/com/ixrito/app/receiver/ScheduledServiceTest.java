/*
 * Checks where the daily alarm for AlarmReceiver comes from. Starting MainActivity sets a
 * repeating RTC_WAKEUP alarm at the push hour, every pushDays days, and stores its trigger time in
 * Settings.nextNotification. A boot broadcast instead sets an elapsed-realtime alarm that starts
 * ScheduledService. That service, run here by hand, sets the daily alarm again at the stored time.
 */
package com.ixrito.app.receiver;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the daily alarm, set at each start of the app and again after the device boots.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledServiceTest {

    /**
     * One day in milliseconds as ScheduledService counts it; alarm intervals and trigger windows
     * are checked as multiples of it.
     */
    private static final long DAY = ScheduledService.NOTIFICATION_INTERVAL_DAY;
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void eachStartSetsTheDailyAlarmAtThePushTimeAndKeepsTheNextNotification() {
        // as an earlier start stored them from the server (which gives them again in this start)
        Settings.pushDays.set(2);
        Settings.pushTime.set(8);
        long now = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();

        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(2 * DAY, alarm.interval);
        long next = alarm.getTriggerAtMs();
        assertEquals(next, (long) Settings.nextNotification.get());
        // With two push days the trigger lies between one and three days ahead. For example, a
        // start on Monday at 10:00 may give Wednesday at 08:00, 46 hours on.
        assertTrue(next > now + DAY && next < now + 3 * DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next);
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.COMMAND_DAILY_REPORT, fire.getStringExtra(AlarmReceiver.COMMAND));

        // the next start replaces the alarm and keeps the time of the coming notification
        Settings.pushTime.set(20);
        // This start sees push hour 20, yet the trigger must stay at the stored next notification
        // time.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(next, dailyAlarm().getTriggerAtMs());
    }

    @Test
    public void afterBootPollReceiverSetsTheDailyAlarmAgainThroughTheService() {
        // A stored time five hours ahead, which the alarm set after boot must take unchanged as
        // its trigger.
        long next = System.currentTimeMillis() + 5 * 3600000;
        Settings.nextNotification.set(next);
        Settings.pushDays.set(2);
        mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms().getScheduledAlarms();
        assertEquals(1, alarms.size());
        ShadowAlarmManager.ScheduledAlarm poll = alarms.get(0);
        // After boot only this poll alarm exists, on elapsed time and aimed at a service; the
        // daily alarm waits until the service runs.
        assertEquals(AlarmManager.ELAPSED_REALTIME, poll.type);
        assertTrue(shadowOf(poll.operation).isServiceIntent());
        Intent start = shadowOf(poll.operation).getSavedIntent();
        // Robolectric does not run the pending service intent, so the test builds the
        // IntentService from the saved intent and handles it directly.
        Robolectric.buildIntentService(ScheduledService.class, start).create().handleIntent();

        ShadowAlarmManager.ScheduledAlarm daily = dailyAlarm();
        assertEquals(next, daily.getTriggerAtMs());
        assertEquals(2 * DAY, daily.interval);
    }

    /**
     * The one alarm that sends AlarmReceiver its command.
     */
    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (AlarmReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                // Fails if two alarms target AlarmReceiver, so each start must replace the daily
                // alarm, not add a second one.
                assertEquals(null, daily);
                daily = alarm;
            }
        }
        return daily;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
    }
}
