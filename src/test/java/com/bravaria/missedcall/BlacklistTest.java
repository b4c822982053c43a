/*
 * Drives the Blacklist activity under Robolectric, with a fake contacts provider, and checks the
 * stored "blacklist" string after each step. The first test goes from two stored entries through
 * adding one picked from contacts, editing one and deleting one. The second checks the five-digit
 * minimum on stripped numbers, both as the field's tint while typing and as a refusal on save.
 * Helpers idle the main looper after each click so that dialogs and list updates have settled
 * before the asserts.
 */
package com.bravaria.missedcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {
    /** Contacts: contact 12 has a phone, whose number carries the id it was asked for. */
    public static class Contacts extends ContentProvider {
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "has_phone_number", "data1"});
            // Every query gets this one row whatever its URI. With no selection arguments the
            // number is empty, so a wrong lookup shows up as a missing id suffix.
            c.addRow(new Object[]{"12", "1", a == null ? "" : "+39 333-12" + a[0]});
            return c;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Built anew each time, so every assert sees what the activity has just stored.
     */
    private static g.a.a.a_2 prefs() { return new g.a.a.a_2(RuntimeEnvironment.getApplication()); }

    private static AlertDialog dialog() {
        // Idling first lets a dialog opened by the last click finish showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void save(AlertDialog d, String number) {
        ((EditText) d.findViewById(R.id.numero)).setText(number);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listAddPickEditAndRemove() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Stored in the form Blacklist writes, with a trailing ';', giving two rows.
        prefs().a("blacklist", "12345;67890;");
        Blacklist b = Robolectric.buildActivity(Blacklist.class).setup().get();
        ListView list = b.findViewById(R.id.blacklistList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("67890", list.getAdapter().getItem(1));
        shadowOf(b).clickMenuItem(R.id.aggiungi);
        AlertDialog d = dialog();
        d.findViewById(R.id.rubrica).performClick();
        Intent pick = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a contact URI ending in id 12 as the picker's result; Blacklist then resolves
        // it through the fake provider.
        shadowOf(b).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "12")));
        EditText in = d.findViewById(R.id.numero);
        // The field shows the number as the contact holds it; stripping happens only on save, as
        // the stored "+393331212" shows next.
        assertEquals("+39 333-1212", in.getText().toString());
        press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("12345;67890;+393331212;", prefs().b("blacklist", ""));
        assertEquals(3, list.getAdapter().getCount());
        // Tapping row 0 opens the edit dialog filled with that entry.
        list.performItemClick(null, 0, 0);
        d = dialog();
        assertEquals("12345", ((EditText) d.findViewById(R.id.numero)).getText().toString());
        // The edited "54 321" is stored stripped to 54321, in place of 12345 and at the same
        // position.
        save(d, "54 321");
        // Row 1 is still 67890; the negative button of its dialog removes it, leaving two entries.
        list.performItemClick(null, 1, 1);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("54321;+393331212;", prefs().b("blacklist", ""));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void underFiveDigitsOnceStrippedIsRedAndRefused() {
        Blacklist b = Robolectric.buildActivity(Blacklist.class).setup().get();
        assertEquals(0, ((ListView) b.findViewById(R.id.blacklistList)).getAdapter().getCount());
        shadowOf(b).clickMenuItem(R.id.aggiungi);
        AlertDialog d = dialog();
        EditText in = d.findViewById(R.id.numero);
        // "1-23 4" strips to four digits, one short of the minimum, so the tint turns opaque red.
        in.setText("1-23 4");
        assertEquals(0xFFFF0000, ViewCompat.getBackgroundTintList(in).getDefaultColor());
        // Five digits once stripped bring back the accent color.
        in.setText("1-23 45");
        assertEquals(b.getResources().getColor(R.color.colorAccent), ViewCompat.getBackgroundTintList(in).getDefaultColor());
        // Saving four digits shows the at_least_5 toast and leaves the stored list empty.
        save(d, "1-23 4");
        assertEquals(b.getString(R.string.at_least_5), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().b("blacklist", ""));
        shadowOf(b).clickMenuItem(R.id.aggiungi);
        save(dialog(), "1-23 45");
        // Accepted, and stored stripped to digits with the trailing ';'.
        assertEquals("12345;", prefs().b("blacklist", ""));
    }
}
