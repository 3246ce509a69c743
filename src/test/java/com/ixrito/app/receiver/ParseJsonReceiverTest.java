/*
 * Drives ParseJsonReceiver one push at a time. Each test builds a payload and broadcasts it the
 * way the push service delivers it, then runs the main looper. It then reads what the receiver
 * left behind: the notification under NotyReceiver's tag and id, the application's next started
 * activity, the sent broadcasts, or the scheduled alarms. Fake installed packages from the shadow
 * package manager switch the app and update cases. The notification switch and the last start time
 * in Settings steer the other two.
 */
package com.ixrito.app.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import at.valtetia.common.notification.NotyReceiver;

import com.ixrito.app.activities.MainActivity;
import com.ixrito.app.activities.MarketReceiverActivity;
import com.ixrito.app.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: push messages. Parse's push service hands each push to the app's receiver as a broadcast
 * with the action RECEIVE and the push's JSON in the extra com.parse.Data; the types of
 * megalolcustomnotification each end in a notification, a started activity or a broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ParseJsonReceiverTest {

    /**
     * The context that sends the broadcasts and owns the alarm and notification services read by
     * the checks.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void anAppPushNotifiesOfTheStoreUnlessTheAppIsInstalled() {
        push("{'type':'appstore','packageid':'com.example.game','trackinglink':'&referrer=push','title':'New game','message':'Play it now'}");
        Notification n = notification();
        assertEquals("New game", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play it now", n.extras.getString(Notification.EXTRA_TEXT));
        Bundle store = opened(n, MarketReceiverActivity.class);
        assertEquals("com.example.game", store.getString(MarketReceiverActivity.BUNDLE_PACKAGEID));
        assertEquals("&referrer=push", store.getString(MarketReceiverActivity.BUNDLE_TACKING_LINK));

        // Cleared so that a null notification after the second push can only mean that push posted
        // none.
        manager().cancelAll();
        // Once the package is known to the package manager, the same push posts nothing.
        install("com.example.game", 1);
        push("{'type':'appstore','packageid':'com.example.game','title':'New game','message':'Play it now'}");
        assertNull(notification());
    }

    @Test
    public void anAppbitchPushOpensTheStoreActivityUnlessTheAppIsInstalled() {
        push("{'type':'appbitch','packageid':'com.example.game','trackinglink':'&referrer=push'}");
        // getNextStartedActivity takes the recorded start off the list, so the null check after
        // the second push sees only starts made by that push.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MarketReceiverActivity.class.getName(), started.getComponent().getClassName());
        // This start's bundle is read under AlarmReceiver's extra key, not under NotyReceiver's as
        // in the notification taps.
        Bundle store = started.getBundleExtra(AlarmReceiver.INTENT_EXTRA_BUNDLE);
        assertEquals("com.example.game", store.getString(MarketReceiverActivity.BUNDLE_PACKAGEID));
        assertEquals("&referrer=push", store.getString(MarketReceiverActivity.BUNDLE_TACKING_LINK));

        install("com.example.game", 1);
        push("{'type':'appbitch','packageid':'com.example.game'}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anUpdatePushNotifiesOnlyOfANewerVersion() {
        // Installed code 3 against a pushed appversion of 3 posts nothing; only appversion 4,
        // above the installed code, posts the update notification.
        install("com.example.game", 3);
        push("{'type':'update','packageid':'com.example.game','appversion':3,'title':'Update','message':'A new version'}");
        assertNull(notification());

        push("{'type':'update','packageid':'com.example.game','appversion':4,'title':'Update','message':'A new version'}");
        Notification n = notification();
        assertEquals("Update", n.extras.getString(Notification.EXTRA_TITLE));
        Bundle store = opened(n, MarketReceiverActivity.class);
        assertEquals("com.example.game", store.getString(MarketReceiverActivity.BUNDLE_PACKAGEID));
        assertTrue(store.getBoolean(MarketReceiverActivity.BUNDLE_SHOW_APP_UPDATE));
    }

    @Test
    public void aNotificationPushIsShownWhileNotificationsAreOn() {
        push("{'type':'notification','title':'Hello','message':'News for you'}");
        Notification n = notification();
        assertEquals("Hello", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("News for you", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(opened(n, MainActivity.class).getBoolean(ParseJsonReceiver.BUNDLE_EXTRA_PUSH_NOTIFICATION));

        manager().cancelAll();
        // With notifications switched off in Settings, the same push is dropped.
        Settings.notificationEnabled.set(false);
        push("{'type':'notification','title':'Hello','message':'News for you'}");
        assertNull(notification());
    }

    @Test
    public void anImagePushIsHandedToAlarmReceiverWithItsTitleAndLink() {
        // the app was opened today: AlarmReceiver, reached, only sets the daily alarm again (the
        // device's clock shows today, as the app's own does; Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Settings.lastStart.set(System.currentTimeMillis());
        push("{'type':'image','title':'Picture of the day','link':'http://127.0.0.1:1/images/day.png'}");
        // Only broadcasts with an explicit component naming AlarmReceiver count; the push itself
        // has none. If several match, the last one is kept.
        Intent handed = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(AlarmReceiver.class.getName())) {
                handed = sent;
            }
        }
        assertEquals(AlarmReceiver.COMMAND_DAILY_REPORT, handed.getStringExtra(AlarmReceiver.COMMAND));
        assertEquals("Picture of the day", handed.getStringExtra(AlarmReceiver.TITLE));
        assertEquals("http://127.0.0.1:1/images/day.png", handed.getStringExtra(AlarmReceiver.IMAGE_LINK));
        AlarmManager alarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // A single scheduled alarm in all, so the handover set nothing but the daily alarm.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    /**
     * Sends the push as Parse's push service delivers it.
     */
    private void push(String _notification) {
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        // setPackage limits this implicit broadcast to receivers in this app's package.
        intent.setPackage(mContext.getPackageName());
        // Wraps the payload under megalolcustomnotification and turns every single quote into a
        // double quote. A payload value therefore cannot hold an apostrophe without breaking the
        // JSON.
        intent.putExtra("com.parse.Data", ("{'megalolcustomnotification':" + _notification + "}").replace('\'', '"'));
        mContext.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so idling it runs the receiver and whatever
        // it posts before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the package with the given version code, which decides the installed and update
     * cases in the tests.
     */
    private void install(String _package, int _versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = _package;
        info.versionCode = _versionCode;
        shadowOf(mContext.getPackageManager()).installPackage(info);
    }

    /**
     * The bundle the notification's tap hands to the activity it opens, after checking which one.
     */
    private static Bundle opened(Notification _notification, Class<?> _activity) {
        // The saved intent is what the tap would start. Checking its component first makes a wrong
        // target fail here rather than on a missing bundle.
        Intent open = shadowOf(_notification.contentIntent).getSavedIntent();
        assertEquals(_activity.getName(), open.getComponent().getClassName());
        return open.getBundleExtra(NotyReceiver.INTENT_EXTRA_BUNDLE);
    }

    /**
     * Null when nothing is posted under NotyReceiver's tag and id; the tests use this to show a
     * push was dropped.
     */
    private Notification notification() {
        return shadowOf(manager()).getNotification(NotyReceiver.NOTIFICATION_TAG, NotyReceiver.NOTIFICATION_ID);
    }

    private NotificationManager manager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
