/*
 * Walks the Setup wizard page by page under Robolectric against BackendStub, which is started once
 * for the class. `open` starts Setup with the type, number and additional extras, and the helpers
 * find views in the ViewPager's current page. The choreographer is paused so the looper advances
 * in 16 ms frames. Backend calls run off the main thread, so `waitFor` polls with real sleeps.
 * SetupState's static fields carry wizard progress between steps and across tests, and the results
 * are read back through `prefs`, DeviceStore and BackendStub. Conscrypt is off, so HTTPS uses the
 * JVM's own provider.
 */
package com.bravaria.missedcall.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.backend.BackendStub;
import com.bravaria.missedcall.prefs.DeviceStore;
import com.bravaria.missedcall.services.PushService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import g.a.a.a_2;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SetupTest {
    /**
     * Requested together by the permissions page; `start` grants them up front, while `open`
     * leaves them ungranted.
     */
    private static final String[] PERMS = {"android.permission.READ_CONTACTS", "android.permission.CALL_PHONE"};
    private ActivityController<Setup> c;

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static a_2 prefs() {
        return new a_2(app());
    }

    /**
     * Uses the wizard's own SHA-224 routine so expected ids match; an id is the hash of the full
     * number, e.g. "+1" + "5551234567".
     */
    private static String hash(String number) {
        return new NumeroFragment().hashSha224(number);
    }

    /**
     * With the choreographer paused, each call advances the clock by one 16 ms frame; longer waits
     * call idleFor directly.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /**
     * Up to 500 × 20 ms = 10 s of real time, idling the looper each round so replies posted back
     * from background threads are handled; it fails if the condition never holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void start(int type, String number, boolean additional) {
        shadowOf(app()).grantPermissions(PERMS);
        open(type, number, additional);
    }

    private void open(int type, String number, boolean additional) {
        // A paused choreographer runs frame callbacks only as the looper clock advances, which
        // keeps page changes and delayed posts under the test's control.
        ShadowChoreographer.setPaused(true);
        Bundle b = new Bundle();
        b.putInt("type", type);
        b.putString("number", number);
        b.putBoolean("additional", additional);
        c = Robolectric.buildActivity(Setup.class, new Intent(app(), Setup.class).putExtras(b)).setup();
        idle();
    }

    private View v(int id) {
        // ViewPager tags its fragments "android:switcher:<container id>:<position>", so the
        // current page's fragment is found by that tag.
        int page = ((ViewPager) c.get().findViewById(R.id.container)).getCurrentItem();
        return c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + page)
                .getView().findViewById(id);
    }

    private void click(int id) {
        // checkedPerformClick throws if the view is not shown or not enabled, so clicking a
        // disabled button fails the test instead of being ignored.
        shadowOf(v(id)).checkedPerformClick();
        idle();
    }

    private void touch(int id) {
        // A down/cancel pair reaches the view before the click, so it also gets the touch events a
        // finger would send.
        v(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        click(id);
    }

    private void type(String number) {
        ((EditText) v(R.id.numeroTxt)).setText(number);
        click(R.id.numeroBtn);
    }

    private void register(String number) throws InterruptedException {
        type(number);
        // Set once the backend has accepted the number; a rejection would make the wait time out.
        waitFor(() -> SetupState.registered);
    }

    private void forward() {
        touch(R.id.trasferimentoSwitch1);
        touch(R.id.trasferimentoSwitch2);
        // Pausing and resuming mirrors a return from the dialer, so the page re-checks its
        // forwarding state.
        c.pause().resume();
        idle();
    }

    private void verify() {
        click(R.id.verificaBtn);
        c.pause().resume();
        // Stands in for the backend's verification push: licence until 1900000000000 and licensed
        // true, all passed as strings the way PushService receives them.
        Intent push = new Intent(app(), PushService.class).putExtra("type", "verified")
                .putExtra("licenseduntil", "1900000000000").putExtra("islicensed", "true");
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        idle();
    }

    private List<String> dialed() {
        List<String> numbers = new ArrayList<>();
        // getNextStartedActivity yields the most recent intent first, so adding at the front
        // restores call order; the scheme-specific part drops "tel:".
        for (Intent i; (i = shadowOf(c.get()).getNextStartedActivity()) != null; )
            if (Intent.ACTION_CALL.equals(i.getAction())) numbers.add(0, i.getData().getSchemeSpecificPart());
        return numbers;
    }

    private static AlertDialog dialog(int message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(app().getString(message), ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    private static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        idle();
    }

    private static void registerUser(String user) throws Exception {
        // Registers the user straight with the stub using the stored secret and token "old", so a
        // later reactivation has an existing entry to update.
        HttpURLConnection h = (HttpURLConnection) new URL("https://functions.example/app/register/").openConnection();
        h.setDoOutput(true);
        h.getOutputStream().write(("{\"user\":\"" + user + "\",\"number\":\"" + user + "\",\"secret\":\""
                + prefs().b("secret", "") + "\",\"token\":\"old\"}").getBytes());
        assertEquals(200, h.getResponseCode());
    }

    // New user, page by page to the saved summary; verified, so no expiry dialog
    @Test
    public void newUserRunsToSavedSummary() throws Exception {
        open(1, null, false);
        click(R.id.iniziamo);
        click(R.id.permessiBtn);
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMS), Arrays.asList(asked.requestedPermissions));
        shadowOf(app()).grantPermissions(PERMS);
        c.get().onRequestPermissionsResult(asked.requestCode, PERMS, new int[]{0, 0});
        touch(R.id.switch_consenso);
        // The country spinner keeps its default +1, so the full number is +15551234567.
        register("5551234567");
        forward();
        verify();
        click(R.id.setLicenseBtn);
        click(R.id.autostartBtn);
        String user = hash("+15551234567");
        // The two forwarding codes come first, then the user's own number.
        assertEquals(Arrays.asList("**62*+1000000001#", "**67*+1000000001#", "+15551234567"), dialed());
        assertTrue(BackendStub.hasNumber(user, user));
        assertEquals(View.VISIBLE, v(R.id.riepContCompl).getVisibility());
        a_2 p = prefs();
        assertTrue(p.b("setup", false));
        assertEquals(user, p.b("user", ""));
        assertEquals("+1", p.b("prefisso", ""));
        assertEquals("5551234567", p.b("phone", ""));
        // The default label keeps the first three and last two digits: "5551234567" gives
        // "555*67".
        assertEquals("555*67", p.b("label", ""));
        assertEquals(1900000000000L, p.b("licenseduntil", 0L));
        assertTrue(p.b("islicensed", false));
        assertTrue(new DeviceStore(app()).b("device", false));
        // Ten minutes pass with no dialog left showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d == null || !d.isShowing());
    }

    // Reactivation sends the new token and saves device flag and the license already stored
    @Test
    public void reactivationResendsTokenAndSavesDeviceFlag() throws Exception {
        a_2 p = prefs();
        p.a("setup", true);
        p.a("user", "u2");
        p.a("islicensed", true);
        p.a("licenseduntil", 1893456000000L);
        registerUser("u2");
        // SetupState is static, so licence values left by earlier tests are cleared; the licence
        // kept at the end must then come from the stored keys.
        SetupState.licensed = false;
        SetupState.licensedUntil = 0;
        start(2, "u2", false);
        click(R.id.iniziamo);
        click(R.id.permessiBtn);
        click(R.id.tokenBtn);
        waitFor(() -> SetupState.reactivationDone);
        assertEquals(View.VISIBLE, v(R.id.setLicenseMainOk).getVisibility());
        click(R.id.setLicenseBtn);
        click(R.id.autostartBtn);
        // The backend now holds the token from the "firebase" shared preferences for u2 instead of
        // "old".
        assertEquals(app().getSharedPreferences("firebase", 0).getString("token", null), BackendStub.tokenOf("u2"));
        assertEquals(View.VISIBLE, v(R.id.riepContCompl).getVisibility());
        assertTrue(p.b("islicensed", false));
        assertEquals(1893456000000L, p.b("licenseduntil", 0L));
        assertTrue(new DeviceStore(app()).b("device", false));
    }

    // An additional number on another SIM (codes shown to dial by hand), saved under its id
    @Test
    public void additionalNumberSavedUnderItsId() throws Exception {
        a_2 p = prefs();
        p.a("setup", true);
        p.a("user", "u3");
        // One id is already listed; the new id must be appended in the same "id;" form.
        p.a("additionals", "abc;");
        start(3, null, true);
        // Choosing another SIM means the codes are shown in dialogs to dial by hand, and nothing
        // is called.
        click(R.id.radioAltro);
        click(R.id.simBtn);
        ((Spinner) v(R.id.countrySpinner)).setSelection(1);
        register("7700900123");
        for (int id : new int[]{R.id.trasferimentoSwitch1, R.id.trasferimentoSwitch2}) {
            touch(id);
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString()
                    .contains((id == R.id.trasferimentoSwitch1 ? "**62*" : "**67*") + "+44000000001#"));
            press(d, DialogInterface.BUTTON_POSITIVE);
        }
        verify();
        String id = hash("+447700900123");
        assertEquals(new ArrayList<String>(), dialed());
        assertTrue(BackendStub.hasNumber("u3", id));
        assertEquals(View.VISIBLE, v(R.id.riepContCompl).getVisibility());
        assertEquals("+44", p.b("prefisso+" + id, ""));
        assertEquals("7700900123", p.b("phone+" + id, ""));
        // "7700900123" gives "770*23": the first three digits, '*', and the last two.
        assertEquals("770*23", p.b("label+" + id, ""));
        assertTrue(p.b("offlineForward+" + id, false) && p.b("busyForward+" + id, false));
        assertEquals("abc;" + id + ";", p.b("additionals", ""));
        // The main number keys are untouched by an additional setup.
        assertEquals("", p.b("phone", ""));
    }

    // Main or additional number refused as duplicate; a restored number is locked or must match
    @Test
    public void duplicateNumbersRefusedAndStoredNumberMustMatch() {
        String main = hash("+15551234567"), extra = hash("+15557654321");
        a_2 p = prefs();
        p.a("setup", true);
        p.a("user", main);
        p.a("additionals", "abc;" + extra + ";");
        start(3, null, true);
        click(R.id.simBtn);
        for (String number : new String[]{"5551234567", "5557654321"}) {
            // Both the main and the existing additional number are refused with the duplicate
            // dialog; its negative button just closes it.
            type(number);
            press(dialog(R.string.duplicate_number_dialog_message), DialogInterface.BUTTON_NEGATIVE);
        }
        // A refused number never gets as far as choosing a provider.
        assertNull(SetupState.provider);
        p.a("prefisso+" + extra, "+44");
        p.a("phone+" + extra, "7700900123");
        // Restoring an existing additional number loads its number and prefix from its keys and
        // locks the field; the button stays usable.
        start(3, extra, true);
        click(R.id.simBtn);
        assertFalse(v(R.id.numeroTxt).isEnabled());
        assertEquals("7700900123", ((EditText) v(R.id.numeroTxt)).getText().toString());
        assertEquals("+44", ((Country) ((Spinner) v(R.id.countrySpinner)).getSelectedItem()).getDialPrefix());
        assertTrue(v(R.id.numeroBtn).isEnabled());
        // Restoring the main number requires a typed number whose hash equals the user id;
        // 5550000000 does not, so the match dialog appears.
        start(3, main, false);
        click(R.id.simBtn);
        type("5550000000");
        dialog(R.string.match_number_dialog_message);
        assertNull(SetupState.provider);
    }

    // No internet, then a registration the backend rejects (empty secret)
    @Test
    public void registrationRefusedOfflineOrByBackend() throws Exception {
        // The stub refuses any registration whose secret is empty.
        prefs().a("secret", "");
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network: the wizard must refuse with a toast before calling the backend and
        // leave the progress hidden.
        shadowOf(cm).setActiveNetworkInfo(null);
        start(3, null, true);
        click(R.id.simBtn);
        type("5551234567");
        assertEquals(app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, v(R.id.numProgress).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(network);
        type("5557654321");
        // The second toast is the backend's refusal. The user id is already set to the typed
        // number's hash, though not registered, and the inputs are enabled again.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertFalse(SetupState.registered);
        assertEquals(hash("+15557654321"), SetupState.user);
        assertTrue(v(R.id.numeroBtn).isEnabled() && v(R.id.numeroTxt).isEnabled());
        assertEquals(View.GONE, v(R.id.numProgress).getVisibility());
    }

    // A refused token clears the setup and restarts as type 1; no token shows the connection dialog
    @Test
    public void refusedTokenRestartsAsNewSetupAndNoTokenShowsConnectionDialog() throws Exception {
        a_2 p = prefs();
        p.a("setup", true);
        // "gone" was never registered with the stub, so its token update is refused.
        p.a("user", "gone");
        p.a("additionals", "abc;def;");
        start(2, "gone", false);
        click(R.id.iniziamo);
        click(R.id.permessiBtn);
        click(R.id.tokenBtn);
        // The refusal clears setup and resets additionals to an empty string.
        waitFor(() -> !p.b("setup", true));
        assertEquals("", p.b("additionals", null));
        // The negative button restarts Setup as type 1, keeping the old number.
        press(dialog(R.string.reactivate_failed_dialog_message), DialogInterface.BUTTON_NEGATIVE);
        Intent restart = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Setup.class.getName(), restart.getComponent().getClassName());
        assertEquals(1, restart.getIntExtra("type", 0));
        assertEquals("gone", restart.getStringExtra("number"));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(SetupState.reactivationDone);
        // Second round: the activity is destroyed right after the token request, and uncaught
        // exceptions from any thread are collected for 3 s. None may occur when the late reply
        // arrives.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            start(2, "gone", false);
            click(R.id.iniziamo);
            click(R.id.permessiBtn);
            shadowOf(v(R.id.tokenBtn)).checkedPerformClick();
            c.pause().stop().destroy();
            idle();
            Thread.sleep(3000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
        // An empty stored token gives the connection dialog, leaving the token button enabled and
        // reactivation not done.
        app().getSharedPreferences("firebase", 0).edit().putString("token", "").commit();
        start(2, "gone", false);
        click(R.id.iniziamo);
        click(R.id.permessiBtn);
        click(R.id.tokenBtn);
        dialog(R.string.conn_failed_dialog_message);
        assertTrue(v(R.id.tokenBtn).isEnabled());
        assertFalse(SetupState.reactivationDone);
    }

    // No verification result within 45 s
    @Test
    public void verificationFailsAfter45Seconds() throws Exception {
        prefs().a("user", "u4");
        start(3, null, true);
        click(R.id.simBtn);
        register("5552223333");
        forward();
        // With CALL_PHONE denied, verifying does nothing: the button stays enabled and the
        // progress stays hidden.
        shadowOf(app()).denyPermissions("android.permission.CALL_PHONE");
        click(R.id.verificaBtn);
        assertTrue(v(R.id.verificaBtn).isEnabled());
        assertEquals(View.GONE, v(R.id.verificaProgress).getVisibility());
        shadowOf(app()).grantPermissions(PERMS);
        click(R.id.verificaBtn);
        assertFalse(v(R.id.verificaBtn).isEnabled());
        // The timeout is 45 s: at 44.9 s there is no failure, and at 45.1 s the failure shows and
        // the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(44900));
        assertEquals(View.GONE, v(R.id.verificaFail).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, v(R.id.verificaFail).getVisibility());
        assertTrue(v(R.id.verificaBtn).isEnabled());
        assertFalse(SetupState.verified);
    }

    // Once verified, a forwarding left off stays locked when its page shows again
    @Test
    public void verifiedLocksForwardingSwitches() throws Exception {
        prefs().a("user", "u6");
        start(3, null, true);
        click(R.id.simBtn);
        register("5556667777");
        // Only the second forwarding is turned on, leaving the first off before verification.
        touch(R.id.trasferimentoSwitch2);
        c.pause().resume();
        c.get().showPage(VerificationFragment.class);
        idle();
        verify();
        c.get().showPage(CallForwardingFragment.class);
        idle();
        // After verification the first switch, left off, is locked when its page shows again.
        assertFalse(v(R.id.trasferimentoSwitch1).isEnabled());
    }

    // Back asks first (stay / exit); type 3 gets the milder warning
    @Test
    public void exitDialogAsksBeforeLeaving() {
        start(1, null, false);
        // Back asks first: the positive button stays on the page and the negative button finishes.
        c.get().onBackPressed();
        idle();
        press(dialog(R.string.exit_important_dialog_message), DialogInterface.BUTTON_POSITIVE);
        assertFalse(c.get().isFinishing());
        c.get().onBackPressed();
        idle();
        press(dialog(R.string.exit_important_dialog_message), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(c.get().isFinishing());
        // Type 3 shows the milder warning message instead.
        start(3, null, true);
        c.get().onBackPressed();
        idle();
        dialog(R.string.exit_warning_dialog_message);
    }

    // Ten minutes after registration the wizard must start over
    @Test
    public void registrationExpiresAfterTenMinutes() throws Exception {
        prefs().a("user", "u5");
        start(3, null, true);
        click(R.id.simBtn);
        register("5554445555");
        // The limit is 600 s from registration: at 599 s no dialog, at 600 s the expiry dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(599));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Its negative button restarts Setup with the same type 3, clearing the activities above
        // it.
        press(dialog(R.string.time_expired_dialog_message), DialogInterface.BUTTON_NEGATIVE);
        Intent again = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Setup.class.getName(), again.getComponent().getClassName());
        assertEquals(3, again.getIntExtra("type", 0));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
