/*
 * Runs MainActivity under Robolectric in three ways: launcher routing, the main screen's service
 * state and number rows, and the options menu. Keys seeded through `prefs` and DeviceStore before
 * launch decide the route and the view states. `screen` completes setup on this device, sets
 * licence, last-alert time and the additionals string, then drives the activity to resume.
 * `restart` cycles it through stop and start so it re-reads changed keys. The main looper is idled
 * after launches and restarts because routing and layout work are posted there.
 */
package com.bravaria.missedcall.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;

import com.bravaria.missedcall.Blacklist;
import com.bravaria.missedcall.Disinstalla;
import com.bravaria.missedcall.MissedCallApp;
import com.bravaria.missedcall.R;
import com.bravaria.missedcall.Rimuovi;
import com.bravaria.missedcall.billing.Licenza;
import com.bravaria.missedcall.list.CallList;
import com.bravaria.missedcall.prefs.DeviceStore;
import com.bravaria.missedcall.settings.Settings;
import com.bravaria.missedcall.setup.Setup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private g.a.a.a_2 prefs;

    @Before
    public void init() {
        app = RuntimeEnvironment.getApplication();
        // A fresh object per test, bound to the same application that every activity here reads.
        prefs = new g.a.a.a_2(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Completes setup for user u1; `device` says whether this device is the registered one, and
     * false routes a launch to Setup type 2 with number u1.
     */
    private void setupDone(boolean device) {
        prefs.a("setup", true);
        prefs.a("user", "u1");
        new DeviceStore(app).a("device", device);
    }

    private Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Only onCreate runs, because routing happens there and a routed launch finishes before it
        // would draw.
        Activity a = Robolectric.buildActivity(MainActivity.class, launcher).create().get();
        idle();
        return a;
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent n = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), n.getComponent().getClassName());
        return n;
    }

    /**
     * `additionals` lists extra number ids separated by ';', e.g. "111;222" for two rows; an empty
     * string gives none.
     */
    private ActivityController<MainActivity> screen(boolean licensed, long last, String additionals) {
        setupDone(true);
        prefs.a("islicensed", licensed);
        prefs.a("lastnot", last);
        prefs.a("additionals", additionals);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle();
        return c;
    }

    /**
     * A full stop/start cycle makes the activity refresh its views from keys changed since the
     * last resume.
     */
    private static void restart(ActivityController<MainActivity> c) {
        c.pause().stop().start().resume();
        idle();
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    // Application start, then launcher routing to Setup 1, Setup 2, CallList or the main screen.
    @Test
    public void launcherStartRoutes() {
        assertTrue(app instanceof MissedCallApp);
        // The application's own start must already have written this key before any activity runs.
        assertEquals(52, prefs.b("version", 0));
        Activity a = launch();
        // With no setup done, the launcher forwards to Setup type 1 and closes itself.
        assertTrue(a.isFinishing());
        assertEquals(1, next(a, Setup.class).getIntExtra("type", 0));
        setupDone(false);
        a = launch();
        Intent n = next(a, Setup.class);
        assertTrue(a.isFinishing());
        assertEquals(2, n.getIntExtra("type", 0));
        assertEquals("u1", n.getStringExtra("number"));
        setupDone(true);
        // With setup done on this device, a non-zero lastnot sends the launch on to CallList; with
        // 0 the main screen stays.
        prefs.a("lastnot", 1000L);
        a = launch();
        assertTrue(a.isFinishing());
        next(a, CallList.class);
        prefs.a("lastnot", 0L);
        a = launch();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(View.VISIBLE, vis(a, R.id.mainSim));
    }

    // Expired with license button, waiting, working with the last time, service off.
    @Test
    public void mainScreenShowsServiceState() {
        // Unlicensed, no alert received yet and no additional numbers.
        ActivityController<MainActivity> c = screen(false, 0L, "");
        MainActivity a = c.get();
        assertEquals(View.VISIBLE, vis(a, R.id.servizioAbilitato));
        assertEquals(View.VISIBLE, vis(a, R.id.mainSrvExpired));
        assertEquals(View.VISIBLE, vis(a, R.id.mainTitlePartiallyDisabled));
        assertEquals(View.GONE, vis(a, R.id.mainSrvWait));
        a.findViewById(R.id.licenseBtn).performClick();
        next(a, Licenza.class);
        // Once licensed with lastnot still 0, the screen shows the waiting state, with no expiry
        // notice, licence button or ok text.
        prefs.a("islicensed", true);
        restart(c);
        assertEquals(View.VISIBLE, vis(a, R.id.mainSrvWait));
        assertEquals(View.GONE, vis(a, R.id.mainSrvExpired));
        assertEquals(View.GONE, vis(a, R.id.licenseBtn));
        assertEquals(View.GONE, vis(a, R.id.mainSrvOk));
        // With a last alert time, the ok text appends that time in the default locale's short
        // date-time format.
        long last = 1700000000000L;
        prefs.a("lastnot", last);
        restart(c);
        assertEquals(View.GONE, vis(a, R.id.mainSrvWait));
        assertEquals("Missed call alerts are working. Last alert: "
                + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(last)),
                text(a.getWindow().getDecorView(), R.id.mainSrvOk));
        // Clearing setup hides the enabled block; the setup button then starts Setup type 1.
        prefs.a("setup", false);
        restart(c);
        assertEquals(View.GONE, vis(a, R.id.servizioAbilitato));
        assertEquals(View.VISIBLE, vis(a, R.id.mainTitleDisabled));
        a.findViewById(R.id.setupBtn).performClick();
        assertEquals(1, next(a, Setup.class).getIntExtra("type", 0));
    }

    // The main number row and two additional numbers, the list fitted to its rows.
    @Test
    public void mainScreenShowsNumbers() {
        // The main number uses the bare keys and each additional id uses the same keys with the
        // suffix "+id"; 111 has no label, 222 has "Office".
        prefs.a("prefisso", "+39");
        prefs.a("phone", "3331234567");
        prefs.a("label", "Main");
        prefs.a("phone+111", "3330000111");
        prefs.a("phone+222", "3330000222");
        prefs.a("label+222", "Office");
        MainActivity a = screen(true, 0L, "111;222").get();
        View sim = a.findViewById(R.id.mainSim);
        assertEquals("+39", text(sim, R.id.prefix));
        assertEquals("3331234567", text(sim, R.id.phone));
        assertEquals("Main", text(sim, R.id.name));
        // The additionals block appears only when at least one id is listed.
        assertEquals(View.VISIBLE, vis(a, R.id.additionalsAtLeast));
        ListView list = a.findViewById(R.id.additionals);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("3330000222", text(row, R.id.phone));
        assertEquals("Office", text(row, R.id.name));
        // Expected height is one divider plus each row measured without constraints; the activity
        // must set the list to exactly this value.
        int height = list.getDividerHeight();
        for (int i = 0; i < 2; i++) {
            View r = list.getAdapter().getView(i, null, list);
            r.measure(0, 0);
            height += r.getMeasuredHeight();
        }
        assertTrue(height > 0);
        assertEquals(height, list.getLayoutParams().height);
        a.findViewById(R.id.addNumber).performClick();
        Intent n = next(a, Setup.class);
        // Adding a number opens Setup type 3 marked as additional.
        assertEquals(3, n.getIntExtra("type", 0));
        assertTrue(n.getBooleanExtra("additional", false));
    }

    // Label saved a second after typing stops, restore, delete and the main number's refusal.
    @Test
    public void numberRowsEditRestoreAndDelete() throws Exception {
        // A stale label for 111 that the typing below may replace only after the pause.
        prefs.a("label+111", "Old");
        ActivityController<MainActivity> c = screen(true, 0L, "111;222");
        MainActivity a = c.get();
        View sim = a.findViewById(R.id.mainSim);
        // The main number cannot be deleted while additional numbers exist; a toast is shown and
        // nothing is started.
        sim.findViewById(R.id.delete).performClick();
        idle();
        assertEquals(app.getString(R.string.remove_additionals), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Restoring the main number opens Setup type 3 with the user id as number and additional
        // false.
        sim.findViewById(R.id.restore).performClick();
        Intent n = next(a, Setup.class);
        assertEquals(3, n.getIntExtra("type", 0));
        assertEquals("u1", n.getStringExtra("number"));
        assertFalse(n.getBooleanExtra("additional", true));
        ListView list = a.findViewById(R.id.additionals);
        View row = list.getAdapter().getView(0, null, list);
        // Restoring an additional row passes its id, 111, and additional true.
        row.findViewById(R.id.restore).performClick();
        n = next(a, Setup.class);
        assertEquals(3, n.getIntExtra("type", 0));
        assertEquals("111", n.getStringExtra("number"));
        assertTrue(n.getBooleanExtra("additional", false));
        // Deleting an additional row opens Rimuovi for its id.
        row.findViewById(R.id.delete).performClick();
        n = next(a, Rimuovi.class);
        assertEquals("111", n.getStringExtra("number"));
        assertTrue(n.getBooleanExtra("additional", false));
        TextView name = row.findViewById(R.id.name);
        // Two quick edits: only the final text may be saved, and not within the first 300 ms.
        name.setText("Wo");
        name.setText("Work");
        Thread.sleep(300);
        assertEquals("Old", prefs.b("label+111", ""));
        // Polls up to 250 × 20 ms = 5 s for the delayed save to land.
        for (int i = 0; i < 250 && !prefs.b("label+111", "").equals("Work"); i++) Thread.sleep(20);
        assertEquals("Work", prefs.b("label+111", ""));
        // An empty label is never saved; after 1.3 s, longer than the save delay, the previous
        // label is kept.
        name.setText("");
        Thread.sleep(1300);
        assertEquals("Work", prefs.b("label+111", ""));
        // With no additionals left and the screen refreshed, deleting the main number is allowed
        // and goes to Rimuovi with the user id.
        prefs.a("additionals", "");
        restart(c);
        sim.findViewById(R.id.delete).performClick();
        n = next(a, Rimuovi.class);
        assertEquals("u1", n.getStringExtra("number"));
        assertFalse(n.getBooleanExtra("additional", true));
    }

    // Every main menu item.
    @Test
    public void mainMenuItems() {
        MainActivity a = screen(true, 0L, "").get();
        Menu m = new MenuBuilder(a);
        assertTrue(a.onCreateOptionsMenu(m));
        // The menu is inflated into a bare MenuBuilder, so items can be selected without a
        // toolbar.
        assertEquals(7, m.size());
        Object[][] targets = {{R.id.disinstalla, Disinstalla.class}, {R.id.licenza, Licenza.class},
                {R.id.blacklist, Blacklist.class}, {R.id.settings, Settings.class}, {R.id.call_list, CallList.class}};
        Intent n = null;
        // Each of these five items must start its activity; the last one in the loop, CallList,
        // also brings an existing instance forward.
        for (Object[] t : targets) {
            a.onOptionsItemSelected(m.findItem((Integer) t[0]));
            n = next(a, (Class<?>) t[1]);
        }
        assertTrue((n.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        String store = "https://play.google.com/store/apps/details?id=com.example.missedcall";
        // Share wraps a plain-text SEND in a chooser whose text ends with the store page address.
        a.onOptionsItemSelected(m.findItem(R.id.condividi));
        n = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, n.getAction());
        Intent share = n.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        // Rating first asks in a dialog, and only its positive button opens the store page.
        a.onOptionsItemSelected(m.findItem(R.id.valuta));
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        n = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, n.getAction());
        assertEquals(store, n.getDataString());
    }

    // Disinstalla asks the system to uninstall this package and closes.
    @Test
    public void disinstallaUninstallsThisPackage() {
        // Disinstalla asks the system to remove this package from onCreate and finishes at once.
        Activity a = Robolectric.buildActivity(Disinstalla.class).create().get();
        assertTrue(a.isFinishing());
        Intent n = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, n.getAction());
        assertEquals("package:com.bravaria.missedcall", n.getDataString());
    }
}
