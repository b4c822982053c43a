/*
 * Exercises Rimuovi, the screen that turns off forwarding, for the main number and for an
 * additional one. open seeds "setup", an additionals list "a1;a2;" and the two forwarding flags,
 * then starts the activity with the number and additional extras. The tests check which code is
 * dialed, whether a dialog shows it instead, and the flags left behind. They also check the
 * "setup" and "additionals" values and when the close button appears.
 */
package com.bravaria.missedcall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RimuoviTest {
    private static g.a.a.a_2 prefs() { return new g.a.a.a_2(RuntimeEnvironment.getApplication()); }

    private static Rimuovi open(String number, boolean additional, boolean offline, boolean busy) {
        // Example: number "a2" with additional true gives the keys "offlineForward+a2" and
        // "busyForward+a2"; the main number uses the bare keys.
        String s = additional ? "+" + number : "";
        prefs().a("setup", true);
        prefs().a("additionals", "a1;a2;");
        prefs().a("offlineForward" + s, offline);
        prefs().a("busyForward" + s, busy);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Rimuovi.class)
                .putExtra("number", number).putExtra("additional", additional);
        return Robolectric.buildActivity(Rimuovi.class, i).setup().get();
    }

    private static void tap(View v) {
        // A real down and up pair rather than performClick, so the switch's own touch handling
        // runs; idling then lets posted work finish.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertDialed(Rimuovi r, String code) {
        Intent call = shadowOf(r).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Compares the decoded part after the scheme, so the '#' signs match as typed.
        assertEquals(code, call.getData().getSchemeSpecificPart());
    }

    @Test
    public void mainNumberBothDialedOffClearsSetupThenCloses() {
        // With CALL_PHONE granted, codes are dialed directly instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Rimuovi r = open("", false, true, true);
        SwitchCompat off = r.findViewById(R.id.trasferimentoSwitch1), busy = r.findViewById(R.id.trasferimentoSwitch2);
        View close = r.findViewById(R.id.closeBtn);
        tap(off);
        // Turning off the offline switch dials its code, then unchecks and disables the switch and
        // clears "offlineForward". Setup stays, and close stays hidden while busy forwarding
        // remains.
        assertDialed(r, "##62#");
        assertFalse(off.isChecked() || off.isEnabled() || prefs().b("offlineForward", true));
        assertTrue(prefs().b("setup", false));
        assertNotEquals(View.VISIBLE, close.getVisibility());
        tap(busy);
        assertDialed(r, "##67#");
        // With both forwards off for the main number, "setup" is cleared, the additionals list is
        // emptied and close appears.
        assertFalse(prefs().b("busyForward", true) || prefs().b("setup", true));
        assertEquals("", prefs().b("additionals", null));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void withoutCallPermissionAsksAndKeepsForwarding() {
        // No permission is granted here, and busy forwarding starts off, so its switch is
        // disabled.
        Rimuovi r = open("", false, true, false);
        SwitchCompat off = r.findViewById(R.id.trasferimentoSwitch1);
        assertFalse(r.findViewById(R.id.trasferimentoSwitch2).isEnabled());
        tap(off);
        // The only activity started is the permission request; no call follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(r).getNextStartedActivity().getAction());
        assertNull(shadowOf(r).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(r).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(r.getString(R.string.permission_toast), ShadowToast.getTextOfLatestToast());
        // The switch and its stored flag stay on, because no call was placed.
        assertTrue(off.isChecked() && prefs().b("offlineForward", false));
    }

    @Test
    public void otherSimShowsCodeAndDoneTakesAdditionalOffList() {
        Rimuovi r = open("a2", true, false, true);
        // Choosing the other SIM hides the dual-SIM settings, and the code is then shown in a
        // dialog instead of being dialed.
        r.findViewById(R.id.radioAltro).performClick();
        assertEquals(View.GONE, r.findViewById(R.id.dualSettings).getVisibility());
        SwitchCompat busy = r.findViewById(R.id.trasferimentoSwitch2);
        tap(busy);
        assertNull(shadowOf(r).getNextStartedActivity());
        assertTrue(busy.isChecked());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().contains("##67#"));
        // Confirming the dialog turns the switch off, clears "busyForward+a2" and removes a2 from
        // the list. "setup" stays true, since only an additional number was removed.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(busy.isChecked() || prefs().b("busyForward+a2", true));
        assertEquals("a1;", prefs().b("additionals", null));
        assertTrue(prefs().b("setup", false));
        assertEquals(View.VISIBLE, r.findViewById(R.id.closeBtn).getVisibility());
    }
}
