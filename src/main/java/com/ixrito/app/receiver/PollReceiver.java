/*
 * Any broadcast it receives arms a one-shot alarm 5 seconds ahead that starts ScheduledService,
 * which then sets up the repeating daily-report alarm.
 */
package com.ixrito.app.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class PollReceiver extends BroadcastReceiver {
    /**
     * Delay in milliseconds, 5000 = 5 seconds after the broadcast.
     */
    private static final int DELAY=5000;

    @Override
    public void onReceive(Context ctxt, Intent i) {
        scheduleAlarms(ctxt);
    }

    static void scheduleAlarms(Context ctxt) {
        AlarmManager mgr=
                (AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent i=new Intent(ctxt, ScheduledService.class);
        // Request code 0 and the same target each time give an equal PendingIntent, so a new set
        // replaces the earlier pending alarm.
        PendingIntent pi=PendingIntent.getService(ctxt, 0, i, 0);

        // AlarmManager.set(...) is a one-shot operation, versus
        // AlarmManager.setRepeating(...).

        mgr.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime()+DELAY,
                pi);
    }
}
