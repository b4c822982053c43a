/*
 * Delivers messaging events straight to PushService under Robolectric and checks what they cause.
 * `push` turns key/value pairs into intent extras and runs one start command. The results checked
 * are the stored calls in the DAO, the notification with id 1 and its channel, the keys read back
 * through `prefs`, and the rows shown by CallList. The call log is emptied before each test so
 * counts start at zero.
 */
package com.bravaria.missedcall.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.widget.*;
import com.bravaria.missedcall.R;
import com.bravaria.missedcall.db.*;
import com.bravaria.missedcall.list.CallList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNotificationManager;
import g.a.a.a_2;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final a_2 prefs = new a_2(app);
    /**
     * Shadow of the real notification manager, so posted notifications can be read back by id.
     */
    private final ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));
    private CallLogDao dao;

    @Before
    public void emptyLog() {
        dao = AppDatabaseProvider.getDatabase(app).callLogDao();
        dao.deleteAll();
    }

    /**
     * Pairs are read two at a time as key, value, so an odd count would index past the end; all
     * values travel as string extras.
     */
    private void push(String... keyValues) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // 17: a call is stored, notified (silent when chosen) and listed
    @Test
    public void missedCallIsStoredNotifiedAndListed() {
        prefs.a("islicensed", true);
        push("type", "call", "number", "n1", "caller", "+39333111222", "when", "1700000000000");
        // A call made while licensed goes to the "missedCall" channel, and lastnot takes the
        // `when` value parsed as a long.
        assertEquals("missedCall", notes.getNotification(1).getChannelId());
        assertEquals(1700000000000L, prefs.b("lastnot", 0L));
        prefs.a("prefs+silent", true);
        push("type", "call", "number", "n1", "caller", "+39333444555", "when", "1700000060000");
        // Both calls post under id 1, so the second replaces the first; with prefs+silent set it
        // uses the "missedCallSil" channel.
        assertEquals("missedCallSil", notes.getNotification(1).getChannelId());
        assertEquals(2, dao.getAll().size());
        // The newest stored call, +39333444555, comes first and is still new.
        assertTrue(dao.getAll().get(0).isNew());
        ListView list = Robolectric.buildActivity(CallList.class).setup().get().findViewById(R.id.list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        assertEquals("+39333444555", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.caller)).getText().toString());
    }

    // 17: a blacklisted caller is dropped; the deprecated flag is kept
    @Test
    public void blacklistedCallerIsDroppedAndDeprecatedFlagKept() {
        // Blacklist entries are separated by ';'. The incoming caller has spaces, so it must match
        // "+39333999000" with the spaces ignored.
        prefs.a("blacklist", "12345;+39333999000");
        push("type", "call", "number", "n1", "caller", "+39 333 999000", "when", "1700000000000", "deprecated", "true");
        assertTrue(dao.getAll().isEmpty());
        assertNull(notes.getNotification(1));
        // The deprecated extra is stored even though the call itself is dropped without a
        // notification.
        assertTrue(prefs.b("deprecated", false));
    }
}
