/*
 * Checks the three texts Licenza shows as the stored values change, then that the up button closes
 * it. Each shown() builds a fresh activity, so it reads the values stored just before. It then
 * waits 600 ms, long enough for a billing callback, which finds no purchase here, to have changed
 * them.
 */
package com.bravaria.missedcall.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.bravaria.missedcall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenzaTest {

    /**
     * Sleeps in 20 ms steps and idles the main looper each time, so work posted from background
     * threads runs during the wait. It returns after at least ms milliseconds.
     */
    static void settle(int ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    private static String shown() throws InterruptedException {
        Licenza a = Robolectric.buildActivity(Licenza.class).setup().get();
        settle(600);
        return ((TextView) a.findViewById(R.id.licenzaStato)).getText().toString();
    }

    // Expired, active until a date, active; billing (unpaid) changes nothing; home closes.
    @Test
    public void showsStateAndRefreshesThroughBilling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        g.a.a.a_2 prefs = new g.a.a.a_2(app);
        prefs.a("islicensed", false);
        assertEquals(app.getString(R.string.licenza_expired), shown());
        // Unpaid billing stored nothing, so the flag is still false.
        assertFalse(prefs.b("islicensed", true));
        // Thirty days ahead, so the date branch applies.
        long until = System.currentTimeMillis() + 86400000L * 30;
        prefs.a("islicensed", true);
        prefs.a("licenseduntil", until);
        assertEquals("Your license is active until "
                + android.text.format.DateFormat.getMediumDateFormat(app).format(until) + ".", shown());
        // The date survived the screen, as billing found no purchase to overwrite it.
        assertEquals(until, prefs.b("licenseduntil", 0L));
        // islicensed stays true with licenseduntil 0, so the plain active text is expected.
        prefs.a("licenseduntil", 0L);
        assertEquals(app.getString(R.string.licenza_active), shown());
        Licenza a = Robolectric.buildActivity(Licenza.class).setup().get();
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
