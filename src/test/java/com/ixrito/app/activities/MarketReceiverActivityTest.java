/*
 * Follows a Parse store push from broadcast to tap. The receiver posts a notification, and that
 * notification's content intent is the one MarketReceiverActivity is built with. The activity must
 * start the store page, finish in onCreate, and subscribe the install to a channel named after the
 * pushed package, which this test waits for.
 */
package com.ixrito.app.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import at.valtetia.common.notification.NotyReceiver;

import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.ixrito.app.MainLoop.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: the tap on a store push's notification opens the app's store page, subscribes the app's
 * push channel and leaves nothing on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketReceiverActivityTest {

    @Test
    public void theStorePushOpensTheStorePageSubscribesThePackageAndFinishes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(context.getPackageName());
        push.putExtra("com.parse.Data", "{\"megalolcustomnotification\":{\"type\":\"appstore\","
                + "\"packageid\":\"com.example.game\",\"trackinglink\":\"&referrer=push\",\"title\":\"New game\"}}");
        context.sendBroadcast(push);
        // Runs the receiver's posted work so the notification exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by NotyReceiver's fixed tag and id.
        Notification n = shadowOf(manager).getNotification(NotyReceiver.NOTIFICATION_TAG, NotyReceiver.NOTIFICATION_ID);

        // The content intent's saved intent is what a tap on the notification would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Only create() runs, so the store start and the finish must both happen in onCreate.
        MarketReceiverActivity activity = Robolectric.buildActivity(MarketReceiverActivity.class, tap).create().get();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The tracking link is appended unchanged after the package id, as in com.example.game
        // followed by &referrer=push.
        assertEquals("market://details?id=com.example.game&referrer=push", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(activity.isFinishing());
        // The channel list is polled, because the subscription is not yet visible when the
        // activity finishes.
        await(() -> {
            List<String> channels = ParseInstallation.getCurrentInstallation().getList("channels");
            return channels != null && channels.contains("AB_com.example.game");
        });
    }
}
