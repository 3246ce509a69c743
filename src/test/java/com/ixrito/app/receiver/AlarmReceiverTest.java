package com.ixrito.app.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import at.valtetia.common.notification.NotyReceiver;

import com.ixrito.app.MainLoop;
import com.ixrito.app.R;
import com.ixrito.app.activities.HoroscopeActivity;
import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.util.settings.Settings;
import com.ixrito.app.viewmodel.CardViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the daily notification, from the daily alarm going off to the tap on the notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlarmReceiverTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void theDailyAlarmPostsTheSignsHoroscopeWithItsPictureAndATapOpensTheSign() throws Exception {
        // the user went through the birthday intro with 5 August: Leo, the fifth sign
        HoroscopeSettings.zodiacDecadeDialogShown.set(true);
        HoroscopeSettings.zodiacDay.set(5);
        HoroscopeSettings.zodiacMonth.set(8);
        HoroscopeSettings.zodiacYear.set(1990);
        HoroscopeSettings.setupDecade();

        fireDailyAlarm();
        Notification n = awaitNotification();
        assertEquals("Daily horoscope: Leo", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.getString(Notification.EXTRA_TEXT));
        Bitmap picture = (Bitmap) n.extras.get(Notification.EXTRA_PICTURE);
        assertEquals(mContext.getResources().getDimensionPixelSize(R.dimen.notificaiton_image_width), picture.getWidth());
        assertEquals(mContext.getResources().getDimensionPixelSize(R.dimen.notificaiton_image_height), picture.getHeight());
        // share_general_notification drawn: the sign's image stands out of the white page
        assertNotEquals(picture.getPixel(0, 0), picture.getPixel(picture.getWidth() / 10, picture.getHeight() / 5));
        // and the sign's name right of it reads dark on the page, whatever context drew it
        int dp = (int) mContext.getResources().getDisplayMetrics().density;
        int left = 2 * mContext.getResources().getDimensionPixelSize(R.dimen.dist_small) + 48 * dp;
        int darkest = 255 * 3;
        for (int x = left; x < left + 32 * dp; x++) {
            for (int y = 0; y < 32 * dp; y++) {
                int pixel = picture.getPixel(x, y);
                darkest = Math.min(darkest, Color.red(pixel) + Color.green(pixel) + Color.blue(pixel));
            }
        }
        assertTrue(darkest < 300);
        // each notification sets the daily alarm again
        assertNotNull(alarmFor(AlarmReceiver.class));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        MainLoop.await(() -> shadowOf(main).peekNextStartedActivity() != null, 60000);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(HoroscopeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5", started.getStringExtra(CardViewModel.ITEM_ID));
    }

    @Test
    public void switchedOffNothingIsShownAndAfterAStartTodayTheAlarmIsOnlySetAgain() throws Exception {
        Settings.notificationEnabled.set(false);
        fireDailyAlarm();
        MainLoop.idle(500);
        assertNull(alarmFor(NotyReceiver.class));
        assertNull(alarmFor(AlarmReceiver.class));

        Settings.notificationEnabled.set(true);
        // the device's clock shows today, as the app's own does (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Settings.lastStart.set(System.currentTimeMillis());
        fireDailyAlarm();
        MainLoop.idle(500);
        assertNull(alarmFor(NotyReceiver.class));
        assertNotNull(alarmFor(AlarmReceiver.class));
    }

    @Test
    public void withoutABirthDateTheDefaultNotificationIsPosted() throws Exception {
        fireDailyAlarm();
        Notification n = awaitNotification();
        assertEquals("Your horoscope", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your new horoscope is ready.", n.extras.getString(Notification.EXTRA_TEXT));
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        Bundle bundle = tap.getBundleExtra(NotyReceiver.INTENT_EXTRA_BUNDLE);
        assertTrue(bundle.getBoolean(AlarmReceiver.BUNDLE_EXTRA_DAILY_NOTIFICATION));
        assertNull(bundle.getString(AlarmReceiver.BUNDLE_EXTRA_IMAGE_ITEM));
    }

    /**
     * Sets the daily alarm as the app does and sends its intent, as AlarmManager does when it goes
     * off; the alarm itself is cleared first, so that what follows shows whether it is set again.
     */
    private void fireDailyAlarm() {
        ScheduledService.startDailyNotification(mContext);
        ShadowAlarmManager.ScheduledAlarm daily = alarmFor(AlarmReceiver.class);
        ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(daily.operation);
        mContext.sendBroadcast(shadowOf(daily.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> _receiver) {
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(_receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Waits for the alarm NotySender sets for now, sends its intent and gives the notification
     * NotyReceiver posts.
     */
    private Notification awaitNotification() throws Exception {
        // A minute: the first picture a test process draws takes long.
        MainLoop.await(() -> alarmFor(NotyReceiver.class) != null, 60000);
        mContext.sendBroadcast(shadowOf(alarmFor(NotyReceiver.class).operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotyReceiver.NOTIFICATION_TAG, NotyReceiver.NOTIFICATION_ID);
    }
}
