/*
 * Runs start-up checks for a changed device and migrates stored settings. It compares the Android
 * id and the app uid with values kept in DeviceStore, clearing the device registration when either
 * differs. It then upgrades prefs from the stored version to 52 in steps. Each threshold applies
 * only its own changes, so an install at version 20 runs every step from 23 onward. A fresh
 * install at version 0 only gets a random secret before being marked current.
 */
package com.bravaria.missedcall.setup2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bravaria.missedcall.R;
import com.bravaria.missedcall.list.CallList;
import com.bravaria.missedcall.prefs.DeviceStore;

import g.a.a.a_2;

import java.math.BigInteger;
import java.security.SecureRandom;

public class AppInitializer {

    public static void initialize(Context context) {
        a_2 prefs = new a_2(context);
        final DeviceStore deviceStore = new DeviceStore(context);
        final int version = prefs.b("version", 0);
        boolean devicechanged = false;
        String androidid = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // On first run nothing is stored, so the id is recorded without a reset; a null Android id
        // leaves the stored value untouched.
        String storedAndroideid = deviceStore.b("androidid", null);
        if(androidid != null) {
            if(storedAndroideid != null) {
                if (androidid.equals(storedAndroideid) == false) {
                    devicechanged = true;
                    deviceStore.a("androidid", androidid);
                    resetDeviceState(deviceStore, context);
                }
            }
            else {
                deviceStore.a("androidid", androidid);
            }
        }
        int uid = context.getApplicationContext().getApplicationInfo().uid;
        // -1 stands for no uid stored yet; like the id check, a first run stores without
        // resetting.
        int storedUid = deviceStore.b("uid", -1);
        // After an Android id reset, the uid check is skipped, so one call resets at most once;
        // the uid is still stored.
        if(!devicechanged) {
            if(storedUid != -1) {
                if (uid != storedUid) {
                    deviceStore.a("uid", uid);
                    resetDeviceState(deviceStore, context);
                }
            }
            else {
                deviceStore.a("uid", uid);
            }
        }
        else {
            deviceStore.a("uid", uid);
        }

        // Already current: only the device checks above run on each call.
        if(version == 52) {
            return;
        }

        if (version == 0) {
            // Only new installs get a secret; they skip every upgrade step below.
            prefs.a("secret", generateSecret(16));
        }
        else {
            if(version < 18) {
                prefs.a("offlineForward", true);
                prefs.a("busyForward", true);
            }

            if(version < 23) {
                // Copies the old "setup" flag from prefs into the device store under "device",
                // defaulting to false.
                deviceStore.a("device", prefs.b("setup", false));
            }

            if(version < 30) {
                prefs.a("nots", 0);
            }

            if(version < 31) {
                prefs.a("label", context.getString(R.string.main_number));
            }

            if(version < 32) {
                // A listener is registered only when no token is stored; it saves the token it
                // later receives.
                if(deviceStore.b("token", null) == null) {
                    FirebaseInstanceId.k().c().a(new c.b.a.b.g.e_2<com.google.firebase.iid.a_2>() {
                        @Override
                        public void a(com.google.firebase.iid.a_2 instanceIdResult) {
                            String token = instanceIdResult.a();
                            deviceStore.a("token", token);
                        }
                    });
                }
            }

            if(version < 39) {
            	prefs.a("migrateToDb", true);

            	// The channels are created first because the notification below targets the
            	// "missedCallSil" channel.
            	ChannelSetup.createChannels(context);

            	NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "missedCallSil");
                builder.setSmallIcon(R.drawable.ic_missed_call);

                builder.setContentTitle(context.getString(R.string.news_title));
                builder.setContentText(context.getString(R.string.migrate_to_db_not));
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setAutoCancel(true);

                Intent intent = new Intent(context, CallList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Tapping the notification opens CallList in a fresh task, replacing any existing
                // one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                Notification notification = builder.build();

                // Id 2 means any later notify with the same id replaces this notification.
                notificationManager.notify(2, notification);
            }

            if(version < 49) {
                // Upgrades from before 49 clear the token sync flag and are marked licensed with a
                // fixed expiry value.
                prefs.a("tokensync", false);

                prefs.a("islicensed", true);

                long licensedUntilFix = 4102444800L;
                prefs.a("licenseduntil", licensedUntilFix);
            }
        }

        // The version is written last, so a run that stops early repeats the migration on the next
        // start.
        prefs.a("version", 52);
        prefs.a("deprecated", false);
    }

    /**
     * Turns numBytes random bytes into lowercase hex; BigInteger drops leading zeros, so 16 bytes
     * give at most 32 digits.
     */
    private static String generateSecret(int numBytes) {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[numBytes];
        random.nextBytes(bytes);
        BigInteger bigInteger = new BigInteger(1, bytes);
        return bigInteger.toString(16);
    }

    // Clears the stored registration and renews the Firebase instance id in the background
    private static void resetDeviceState(final DeviceStore deviceStore, final Context context) {
        // The flags are cleared before the thread starts, so they stay reset even if the renewal
        // fails, and its exceptions are ignored.
        deviceStore.a("device", false);
        deviceStore.a("token", null);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    c.b.b.c_2.a(context);
                    FirebaseInstanceId.k().a();
                    FirebaseInstanceId.k().c();
                } catch (Exception e) {

                }
            }
        });
        thread.start();
    }
}
