/*
 * Creates the two notification channels the app posts to: a high-importance "missedCall" channel
 * that vibrates, and a low-importance silent "missedCallSil" one. Both channels show badges, use
 * private lock-screen visibility and do not bypass Do Not Disturb.
 */
package com.bravaria.missedcall.setup2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.bravaria.missedcall.R;

public class ChannelSetup {

    /**
     * Vibration pattern in milliseconds: wait 0, vibrate 150, pause 100, vibrate 150.
     */
    public static final long[] VIBRATION_PATTERN = {0, 150, 100, 150};

    public static void createChannels(Context context) {
        // Channels exist only from API 26 (O); on older versions nothing is created and
        // notifications use per-notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("missedCall", context.getString(R.string.not_full_channel), NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.not_full_channel));

            channel.enableVibration(true);
            channel.setVibrationPattern(VIBRATION_PATTERN);

            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setBypassDnd(false);

            NotificationChannel silentChannel = new NotificationChannel("missedCallSil", context.getString(R.string.not_duplicate_channel), NotificationManager.IMPORTANCE_LOW);
            silentChannel.setDescription(context.getString(R.string.not_duplicate_channel));

            silentChannel.enableVibration(false);

            silentChannel.setShowBadge(true);
            silentChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            silentChannel.setBypassDnd(false);

            // Creating a channel whose id already exists does not reset user-changed settings such
            // as importance or vibration.
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            nm.createNotificationChannel(channel);
            nm.createNotificationChannel(silentChannel);
        }
    }
}
