/*
 * Robolectric tests of the app's start path: AppInitializer.initialize, which upgrades and checks
 * stored state, ServiceScheduler.schedule, which sets a repeating check alarm that can post
 * notification 12, and ChannelSetup.createChannels. Each test gets fresh stores and shadows of the
 * notification and alarm managers through its fields. It then runs the start again with init or
 * schedules with check. Both helpers idle the main looper afterwards, so work posted there has run
 * before any assertion.
 */
package com.bravaria.missedcall.setup2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.os.*;
import android.provider.Settings;
import com.bravaria.missedcall.R;
import com.bravaria.missedcall.main.MainActivity;
import com.bravaria.missedcall.prefs.DeviceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.Arrays;
import g.a.a.a_2;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final a_2 prefs = new a_2(app);
    private final DeviceStore device = new DeviceStore(app);
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notes = shadowOf(nm);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    private void init() {
        AppInitializer.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(boolean runNow, boolean delay) {
        ServiceScheduler.schedule(app, runNow, delay);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long nextCheckIn() {
        // The alarm is of type ELAPSED_REALTIME, so the time left is its trigger time less
        // elapsedRealtime: a check due a minute from now gives about 60000. Only the first
        // scheduled alarm is read, so callers expect exactly one.
        return alarms.getScheduledAlarms().get(0).getTriggerAtMs() - SystemClock.elapsedRealtime();
    }

    // 15: the start gives a fresh install a secret and 52; 52 skips the steps
    @Test
    public void freshInstallGetsSecretAndLaterStartsSkipTheSteps() {
        // These values are read before this test calls init, so the start has already run by the
        // time the test body begins.
        String secret = prefs.b("secret", null);
        assertTrue(secret, secret.matches("[0-9a-f]{25,32}"));
        assertEquals(52, prefs.b("version", 0));
        assertFalse(prefs.b("islicensed", false));
        // This value is not managed by the start. It must survive a second start, as the secret
        // must, which shows that version 52 runs no step again.
        prefs.a("deprecated", true);
        init();
        assertEquals(secret, prefs.b("secret", null));
        assertTrue(prefs.b("deprecated", false));
    }

    // 15: a changed Android id or uid clears the registration
    @Test
    public void changedAndroidIdOrUidClearsDeviceRegistration() {
        // androidId already runs the start, so id-1 is stored before the device registers; the
        // following init sees no change and keeps the token.
        androidId("id-1");
        register();
        init();
        assertEquals("tok", device.b("token", null));
        androidId("id-2");
        assertFalse(device.b("device", true));
        assertNull(device.b("token", null));
        register();
        // A stored uid that differs from the app's own uid must clear the registration on the next
        // start and be replaced by the current uid.
        device.a("uid", app.getApplicationInfo().uid + 1);
        init();
        assertFalse(device.b("device", true));
        assertNull(device.b("token", null));
        assertEquals(app.getApplicationInfo().uid, device.b("uid", -1));
        // Both uid and id change here, but androidId's own start handles them before register, so
        // the last init finds nothing changed and keeps the token.
        device.a("uid", app.getApplicationInfo().uid + 1);
        androidId("id-3");
        register();
        init();
        assertEquals("tok", device.b("token", null));
    }

    private void androidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        init();
    }

    private void register() {
        device.a("device", true);
        device.a("token", "tok");
    }

    // 15: version 17 runs every upgrade step, 40 only the later ones
    @Test
    public void upgradeStepsAddUpFromTheStoredVersion() {
        prefs.a("version", 17);
        prefs.a("setup", true);
        init();
        assertTrue(prefs.b("offlineForward", false) && prefs.b("busyForward", false));
        assertTrue(device.b("device", false));
        assertEquals(0, prefs.b("nots", -1));
        assertEquals(app.getString(R.string.main_number), prefs.b("label", null));
        assertNotNull(device.b("token", null));
        assertTrue(prefs.b("migrateToDb", false));
        assertEquals("missedCallSil", notes.getNotification(2).getChannelId());
        assertFalse(prefs.b("tokensync", true));
        assertEquals(4102444800L, prefs.b("licenseduntil", 0L));
        assertEquals(52, prefs.b("version", 0));
        // Notification 2 is cancelled and two flags are reset, so the start from 40 shows which
        // steps run again: forwarding and the notification stay untouched, and licensing is
        // redone.
        nm.cancel(2);
        prefs.a("version", 40);
        prefs.a("offlineForward", false);
        prefs.a("islicensed", false);
        init();
        assertFalse(prefs.b("offlineForward", true));
        assertNull(notes.getNotification(2));
        assertTrue(prefs.b("islicensed", false));
    }

    // 16: the start's alarm, every 3 days from a minute on, posts notification 12
    @Test
    public void startAlarmRunsCheckThatAsksToReactivate() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(3 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The first check is due a minute after the start, with one second of tolerance either
        // way.
        assertEquals(60000, nextCheckIn(), 1000);
        // Setup is marked done and the device was never registered here, so the fired check posts
        // notification 12.
        prefs.a("setup", true);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notes.getNotification(12);
        assertEquals("missedCall", n.getChannelId());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // 16: a check now only without delay, notifying only an inactive device
    @Test
    public void immediateCheckOnlyWhenAskedAndNeeded() {
        prefs.a("setup", true);
        // Asking for a delay suppresses the immediate check, so even this unregistered device gets
        // no notification.
        check(true, true);
        assertNull(notes.getNotification(12));
        device.a("device", true);
        check(true, false);
        assertNull(notes.getNotification(12));
        // Rescheduling replaces the start's alarm instead of adding one, and moves the next check
        // to three days from now.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(3 * AlarmManager.INTERVAL_DAY, nextCheckIn(), 1000);
        device.a("device", false);
        check(true, false);
        assertNotNull(notes.getNotification(12));
    }

    // 18: a loud vibrating channel and a quiet one
    @Test
    public void channelsAreCreated() {
        ChannelSetup.createChannels(app);
        NotificationChannel loud = nm.getNotificationChannel("missedCall"), quiet = nm.getNotificationChannel("missedCallSil");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, loud.getImportance());
        assertTrue(Arrays.equals(new long[]{0, 150, 100, 150}, loud.getVibrationPattern()));
        assertEquals(NotificationManager.IMPORTANCE_LOW, quiet.getImportance());
        assertFalse(quiet.shouldVibrate());
    }
}
