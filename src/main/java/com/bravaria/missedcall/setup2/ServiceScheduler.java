/*
 * Schedules a repeating broadcast to CheckReceiver every three days and can also send one
 * immediately.
 */
package com.bravaria.missedcall.setup2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bravaria.missedcall.services.CheckReceiver;

public class ServiceScheduler {

    public static void schedule(Context context, boolean runNow, boolean delay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createPendingIntent(context);

        long interval = AlarmManager.INTERVAL_DAY * 3;

        // With delay the first alarm fires one minute later, otherwise one full interval later;
        // ELAPSED_REALTIME does not wake the device, and inexact repeating lets the system batch
        // alarms.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (delay ? 60000 : interval), interval, pendingIntent);

        // An immediate check is sent only when runNow is set and delay is not.
        if(runNow && delay == false) {
            Intent checkIntentBroadcast = new Intent("com.example.missedcall.check");
            checkIntentBroadcast.setClass(context, CheckReceiver.class);
            context.sendBroadcast(checkIntentBroadcast);
        }
    }

    private static PendingIntent createPendingIntent(Context context) {
        Intent intent = new Intent("com.example.missedcall.check");
        intent.setClass(context, CheckReceiver.class);
        // The same request code, action and class give a matching PendingIntent each time, so
        // scheduling again replaces the earlier alarm.
        return PendingIntent.getBroadcast(context, 11, intent, 0);
    }
}
