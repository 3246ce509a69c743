/*
 * Drives MainActivity under Robolectric through inviting friends, the settings screen and a start
 * with no reachable server, checking the results through shadow state: started intents, shown
 * dialogs, scheduled alarms, posted notifications, toasts and log lines. Each test starts with
 * start(), or builds the activity itself, and then works only through views, shadows and
 * broadcasts. The private helpers are shared by the tests, and several consume state as they read
 * it, so calls must follow the app's order. For example, assertTextInvite takes the next started
 * activity, so it must run right after the tap that starts the chooser.
 */
package com.ixrito.app.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrito.app.Application;
import com.ixrito.app.R;
import com.ixrito.app.Screen;
import com.ixrito.app.flavor.HoroscopeSettings;
import com.ixrito.app.receiver.AlarmReceiver;
import com.ixrito.app.util.settings.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.ServerSocket;

import at.valtetia.common.notification.NotyReceiver;

import static com.ixrito.app.MainLoop.await;
import static com.ixrito.app.MainLoop.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 to 8: inviting friends, the settings and a main screen without its server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One day in milliseconds, used to move stored first-launch and last-start times back in time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void friendsAreInvitedFromTheDrawerAndThePromptAsPlayServicesAllow() throws Exception {
        // start() returns only once the cards and the server settings have loaded, so the share
        // message and the invite prompt's settings are there.
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // without Play services: the send-text chooser with the server's share message
        tapDrawerRow(main, "Invite friends");
        // Play services are not installed yet, so the drawer row must fall back to the text
        // chooser.
        assertTextInvite(main);

        // the prompt, from the third resume on, once the user came back five times over three days
        main.getSharedPreferences(main.getPackageName() + ".ratedialog", Context.MODE_PRIVATE).edit()
                .putLong("invite_date_firstlaunch", System.currentTimeMillis() - 4 * DAY).commit();
        // The setup in start() was the first resume, so this loop makes resumes 2 to 6 and expects
        // no dialog after any of them.
        for (int resume = 2; resume < 7; resume++) {
            controller.pause().resume();
            assertEquals(0, ShadowDialog.getShownDialogs().size());
        }
        // The seventh resume is the first one expected to show the prompt.
        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work on the main looper run before the chooser is checked.
        idle(100);
        assertTextInvite(main);
        // once the user invited, the prompt does not come again
        controller.pause().resume();
        // getShownDialogs counts every dialog shown so far, so a size of 1 means this resume
        // showed no new prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // with Play services: the App Invite, and its result is handled
        installPlayServices(main);
        tapDrawerRow(main, "Invite friends");
        // The App Invite intent is started for a result, and the check below expects request code
        // 1003.
        ShadowActivity.IntentForResult invite = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.intent.getAction());
        assertEquals(1003, invite.requestCode);
        shadowOf(main).receiveResult(invite.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a", "b"}));
        // The two invitation ids in the result are expected to be logged as the event label 2.
        assertTrue(logged("GoogleAnalytics", "&ec=APP_INVITE", "&ea=SENT", "&el=2"));

        // a friend's invitation opening the running app is converted
        controller.newIntent(new Intent(main, MainActivity.class).putExtra("com.google.android.gms.appinvite.INVITATION_ID", "invitation-7"));
        idle(100);
        // The invitation id from the new intent must appear in the AppInvite log.
        assertTrue(logged("AppInvite", "convertInvitation invitation-7"));
    }

    @Test
    public void theSettingsRowOpensTheSettingsThatNotificationsAndInvitesFollow() throws Exception {
        final MainActivity main = start().get();
        installPlayServices(main);
        tapDrawerRow(main, "Settings");
        // The drawer row starts SettingsActivity directly, and that intent is reused below to
        // build the settings screen.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the drawer started, so the settings screen sees the same extras as
        // in the app.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        SwitchCompat notifications = (SwitchCompat) settings.findViewById(R.id.settings_notification);
        SwitchCompat invite = (SwitchCompat) settings.findViewById(R.id.settings_invite);
        assertTrue(notifications.isChecked());
        assertTrue(invite.isChecked());
        // No sound has been picked yet in this test, so the name shows as silent.
        assertEquals("Silent", ((TextView) settings.findViewById(R.id.settings_sound_name)).getText().toString());

        // a notification sound picked; one that cannot be opened is named so, and the screen opens again
        settings.findViewById(R.id.settings_sound).performClick();
        // Tapping the sound row must open the system ringtone picker for a result.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // ShadowMediaPlayer has no media info for this URI, so the app can't open it as a sound.
        Uri lost = Uri.parse("content://media/internal/audio/media/4711");
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, lost));
        assertEquals("Unknown sound", ((TextView) settings.findViewById(R.id.settings_sound_name)).getText().toString());
        // Built from the same drawer intent. The following result is still delivered to the first
        // instance, whose views are read below.
        Robolectric.buildActivity(SettingsActivity.class, started).setup();
        final Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // Registering media info for this URI makes it a data source that ShadowMediaPlayer
        // accepts, unlike the first URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, sound), new ShadowMediaPlayer.MediaInfo());
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertFalse("Silent".equals(((TextView) settings.findViewById(R.id.settings_sound_name)).getText().toString()));

        // the daily horoscope of a day the app was not opened comes with that sound, a push message too
        Settings.lastStart.set(System.currentTimeMillis() - DAY);
        // The daily alarm must exist. Firing it is expected to schedule a NotyReceiver alarm
        // later, which the await polls for.
        assertTrue(fire(main, AlarmReceiver.class));
        await(() -> fire(main, NotyReceiver.class));
        idle(100);
        // The daily notification is matched by the sound picked above, and the push notification
        // is matched by its title.
        assertTrue(posted(main, sound, null));
        push(main);
        assertTrue(posted(main, null, "Stars"));

        // notifications off: neither comes; the invite switched off: a text though Play services answer
        notifications.performClick();
        invite.performClick();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notifications posted so far, so the size check below counts only what appears
        // after the switches were turned off.
        manager.cancelAll();
        assertTrue(fire(main, AlarmReceiver.class));
        idle(500);
        // With notifications off, firing the daily alarm must leave no NotyReceiver alarm to fire.
        assertFalse(fire(main, NotyReceiver.class));
        push(main);
        assertEquals(0, shadowOf(manager).size());
        tapDrawerRow(main, "Invite friends");
        // The invite switch is off, so the text chooser is expected even though Play services are
        // installed.
        assertTextInvite(main);
    }

    @Test
    public void withTheServerDownTheMainScreenSaysThereIsNoConnection() throws Exception {
        int port;
        // Port 0 asks the system for a free port. The socket closes at the end of the block, so
        // nothing in the test listens on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Settings.serverUrlBase.set("http://127.0.0.1:" + port + "/~zodiac/");
        // Marked as shown before the activity is built, as start() does too.
        HoroscopeSettings.zodiacDecadeDialogShown.set(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        idle(500);
        // A failed load must leave the activity open with an empty card list rather than finishing
        // it.
        assertFalse(main.isFinishing());
        assertEquals(0, Screen.cards(main).getAdapter().getItemCount());
    }

    /**
     * MainActivity started after the first start, showing the signs and the server's settings.
     */
    private static ActivityController<MainActivity> start() throws Exception {
        // Set before the build, because the value is read when the activity starts.
        HoroscopeSettings.zodiacDecadeDialogShown.set(true);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final Application application = (Application) RuntimeEnvironment.getApplication();
        // Polls the main looper until the card adapter holds all 12 signs and the application has
        // stored the server's settings.
        await(() -> Screen.cards(controller.get()) != null && Screen.cards(controller.get()).getAdapter().getItemCount() == 12
                && application.getServerSettings() != null);
        return controller;
    }

    /**
     * Registers a package with the shadow package manager, so a lookup of that package name by the
     * app succeeds.
     */
    private static void installPlayServices(Context _context) {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        shadowOf(_context.getPackageManager()).installPackage(services);
    }

    private static void tapDrawerRow(MainActivity _main, String _name) {
        ListView rows = (ListView) _main.findViewById(R.id.drawerList);
        // Only rows that exist as child views are searched, so the wanted row must be laid out on
        // screen.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (_name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.item_name)).getText().toString())) {
                // The row index is passed as both position and id.
                rows.performItemClick(rows.getChildAt(i), i, i);
                return;
            }
        }
        fail("no drawer row " + _name);
    }

    private static void assertTextInvite(MainActivity _main) {
        // Consumes the next activity started for a result, so each call checks the start made
        // since the last call.
        ShadowActivity.IntentForResult chooser = shadowOf(_main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(MainActivity.REQUEST_CODE_SHARE, chooser.requestCode);
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("My horoscope - read yours too!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Fires the alarm set for _receiver, if there is one.
     */
    private static boolean fire(Context _context, Class<?> _receiver) {
        // Only alarms currently scheduled in the shadow alarm manager are searched.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) _context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by the component class of the intent saved in their pending
            // intent. Only the first match is fired.
            if (_receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.fireAlarm(alarm);
                return true;
            }
        }
        return false;
    }

    /**
     * A Parse push of a notification message, as Parse hands it to the app.
     */
    private static void push(Context _context) throws Exception {
        // The broadcast is limited to the app's own package. The payload is JSON under the key the
        // app reads Parse data from.
        _context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(_context.getPackageName()).putExtra("com.parse.Data",
                "{\"megalolcustomnotification\":{\"type\":\"notification\",\"title\":\"Stars\",\"message\":\"Your week\"}}"));
        // Gives the receiver time to post its notification on the main looper.
        idle(300);
    }

    /**
     * True when a notification with _sound or titled _title is shown.
     */
    private static boolean posted(Context _context, Uri _sound, String _title) {
        for (Notification notification : shadowOf((NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // A null _sound or _title skips that check, so the caller picks the kind of match.
            if ((_sound != null && _sound.equals(notification.sound))
                    || (_title != null && _title.equals(notification.extras.getString(Notification.EXTRA_TITLE)))) {
                return true;
            }
        }
        return false;
    }

    private static boolean logged(String _tag, String... _parts) {
        // A log item matches only when its single message contains every part. The same parts
        // spread over several items don't match.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(_tag)) {
            boolean all = true;
            for (String part : _parts) {
                all &= item.msg.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
