/*
 * Runs the CallList activity under Robolectric against the shared call-log DAO. `open` passes the
 * licence keys and an optional flag key through prefs(), then replaces the stored calls with two
 * calls from the same number id. The calls are 333111 (Anna, when 1000) and 333222 (no name, when
 * 2000); `open` then launches the screen. The helpers build adapter rows, assert the message of
 * the latest dialog, and click while returning the next started intent. The main looper is idled
 * after every action so posted list loading and dialogs finish before the checks.
 */
package com.bravaria.missedcall.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.billing.Licenza;
import com.bravaria.missedcall.db.AppDatabaseProvider;
import com.bravaria.missedcall.db.CallLog;
import com.bravaria.missedcall.db.CallLogDao;
import com.bravaria.missedcall.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CallListTest {
    private static g.a.a.a_2 prefs() { return new g.a.a.a_2(RuntimeEnvironment.getApplication()); }

    private static CallLogDao dao() { return AppDatabaseProvider.getDatabase(RuntimeEnvironment.getApplication()).callLogDao(); }

    /**
     * When `flag` is not null, that key is passed with true before launch; the activity then shows
     * the matching start dialog (migrateToDb or deprecated).
     */
    private static CallList open(boolean licensed, long until, String flag) {
        prefs().a("islicensed", licensed);
        prefs().a("licenseduntil", until);
        if (flag != null) prefs().a(flag, true);
        dao().deleteAll();
        dao().insert(new CallLog("u1", "333111", "Anna", 1000L, true));
        dao().insert(new CallLog("u1", "333222", null, 2000L, true));
        CallList c = Robolectric.buildActivity(CallList.class).setup().get();
        // Lets work posted during setup, such as the list load and any start dialog, run before
        // the caller looks at views.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    private static View row(CallList c, int i) {
        ListView list = c.findViewById(R.id.list);
        // Builds a fresh row from the adapter instead of reading laid-out children, so the checks
        // do not depend on the list having been measured.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    private static AlertDialog dialog(CallList c, int message) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Compares against the string resource, so a different dialog with the same look still
        // fails.
        assertEquals(c.getString(message), text(d.getWindow().getDecorView(), android.R.id.message));
        return (AlertDialog) d;
    }

    private static Intent click(CallList c, View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity, which the tests use to assert that a
        // tap was blocked.
        return shadowOf(c).getNextStartedActivity();
    }

    @Test
    public void licensedNewestFirstDialContactSeenHomeAndDeleteAll() {
        CallList c = open(true, 0, "migrateToDb");
        // The migrateToDb dialog shows on start; after it is dismissed, the key reads false.
        dialog(c, R.string.migrate_to_db_info).dismiss();
        assertFalse(prefs().b("migrateToDb", true));
        // Row 0 is the 2000 call; it has no name, so the caller field shows the number 333222.
        View newest = row(c, 0);
        assertEquals("333222", text(newest, R.id.caller));
        assertEquals("Anna", text(row(c, 1), R.id.caller));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.isNew).getVisibility());
        // Loading the list marks every stored call as read, while the row built from the loaded
        // data still shows the new marker.
        for (CallLog call : dao().getAll()) assertFalse(call.isNew());
        Intent dial = click(c, newest);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:333222", dial.getDataString());
        Intent contact = click(c, newest.findViewById(R.id.contact));
        assertEquals(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, contact.getAction());
        assertEquals("tel:333222", contact.getDataString());
        shadowOf(c).clickMenuItem(R.id.home);
        Intent home = shadowOf(c).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home returns to MainActivity with CLEAR_TOP instead of stacking a second copy.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        shadowOf(c).clickMenuItem(R.id.nuke);
        // Confirming the delete dialog empties the DAO; the list is then hidden and the empty view
        // is shown.
        click(c, dialog(c, R.string.nuke_dialog_message).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(dao().getAll().isEmpty());
        assertEquals(View.GONE, c.findViewById(R.id.list).getVisibility());
        assertEquals(View.VISIBLE, c.findViewById(R.id.listEmpty).getVisibility());
    }

    @Test
    public void unlicensedHidesCallsLaterThanLicensedUntil() {
        // Unlicensed with licenseduntil 1000: the 2000 call is later and shows the expired caller
        // text, while the 1000 call is not later and stays readable.
        CallList c = open(false, 1000, null);
        dialog(c, R.string.license_expired_alert_text).dismiss();
        View late = row(c, 0), early = row(c, 1);
        assertEquals(c.getString(R.string.license_expired_caller), text(late, R.id.caller));
        assertEquals("Anna", text(early, R.id.caller));
        // The contact button on a masked row starts nothing and brings the expired dialog back;
        // its positive button opens Licenza.
        assertNull(click(c, late.findViewById(R.id.contact)));
        Intent license = click(c, dialog(c, R.string.license_expired_alert_text).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Licenza.class.getName(), license.getComponent().getClassName());
        assertEquals("tel:333111", click(c, early).getDataString());
    }

    @Test
    public void deprecatedDialogOnStartAndOnRowTap() {
        // licenseduntil 3000 is later than both calls, so no row is masked and only the deprecated
        // flag blocks the tap.
        CallList c = open(false, 3000, "deprecated");
        dialog(c, R.string.deprecated_alert_text).dismiss();
        // Tapping the older row dials nothing and shows the deprecated dialog again; its positive
        // button targets the store app package.
        assertNull(click(c, row(c, 1)));
        Intent store = click(c, dialog(c, R.string.deprecated_alert_text).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("com.android.vending", store.getPackage());
    }
}
