/*
 * On each broadcast, checks whether the user should be asked to reactivate. It posts only when
 * "setup" is true and DeviceStore's "device" is false; otherwise the broadcast does nothing. The
 * posted notification is high priority and on "missedCall". It cancels itself when tapped, and the
 * tap opens MainActivity in a fresh task that replaces any existing one. Each repeated broadcast
 * posts under the same id, so the user sees at most one such notice.
 */
package com.bravaria.missedcall.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.main.MainActivity;
import com.bravaria.missedcall.prefs.DeviceStore;
import com.bravaria.missedcall.setup2.ChannelSetup;

import g.a.a.a_2;

/**
 * The periodic check that ServiceScheduler's alarm and broadcast start. When setup is done but
 * the device flag is not set, it posts notification 12, which SummaryFragment cancels once the
 * device is reactivated. Tapping it opens MainActivity, which routes to Setup type 2.
 */
public class CheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both stores are built anew on every broadcast; nothing is kept between calls.
        a_2 prefs = new a_2(context);
        DeviceStore deviceStore = new DeviceStore(context);

        if (prefs.b("setup", false) && !deviceStore.b("device", false)) {
            // The channel must exist before posting on it, or Android 8 and later will not show
            // the notification.
            ChannelSetup.createChannels(context);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "missedCall");
            builder.setSmallIcon(R.drawable.ic_missed_call);
            builder.setContentTitle(context.getString(R.string.check_reactivate_title));
            builder.setContentText(context.getString(R.string.check_reactivate_text));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setAutoCancel(true);

            Intent main = new Intent(context, MainActivity.class);
            // Starting an activity from a non-activity context requires NEW_TASK.
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_UPDATE_CURRENT reuses the same PendingIntent across repeated posts rather than
            // creating another each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 12, main, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();

            // A second post under id 12 replaces the earlier notice instead of adding a new one.
            NotificationManagerCompat.from(context).notify(12, notification);
        }
    }
}
