/*
 * Runs BillingManager against BackendStub, which is started once for the class, and records the
 * HTTP traffic through a default CookieHandler. The handler's put notes each response's URI and
 * status line. With no purchase, fetchLicenseUntil must deliver nothing and make no request. With
 * one test purchase, it must make exactly one request, answered 403, and still deliver nothing.
 * ConscryptMode OFF leaves the JVM's own security providers in place.
 */
package com.bravaria.missedcall.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.b_2;
import com.bravaria.missedcall.backend.BackendStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BillingManagerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendStub.start();
    }

    @AfterClass
    public static void stopBackend() {
        BackendStub.stop();
    }

    // Unpaid gives nothing and asks no server; a purchase is sent to the backend, refused, nothing licensed.
    @Test
    public void fetchLicenseUntilLicensesNothing() throws Exception {
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        CookieHandler.setDefault(new CookieHandler() {
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
                return Collections.emptyMap();
            }

            public void put(URI uri, Map<String, List<String>> headers) {
                // HttpURLConnection passes the status line under the null header key, so each
                // entry reads as URI followed by status.
                answers.add(uri + " " + headers.get(null).get(0));
            }
        });
        List<Long> licensed = new ArrayList<>();
        e.a.c.b_2<Long> keep = licensed::add;
        try {
            // Starts from no purchases, so the first fetch sees an unpaid user.
            b_2.clearPurchasesForTest();
            new BillingManager(RuntimeEnvironment.getApplication(), "u1").fetchLicenseUntil().a(keep);
            // After a fixed wait, nothing may have been delivered and no request made.
            LicenzaTest.settle(600);
            assertTrue(licensed.isEmpty());
            assertTrue(answers.isEmpty());
            b_2.addPurchaseForTest("token-1");
            new BillingManager(RuntimeEnvironment.getApplication(), "u1").fetchLicenseUntil().a(keep);
            // Waits at least ten seconds in 20 ms steps, stopping early once a request is seen;
            // the extra 300 ms lets a late delivery show up.
            for (int i = 0; i < 500 && answers.isEmpty(); i++) LicenzaTest.settle(20);
            LicenzaTest.settle(300);
            assertEquals(1, answers.size());
            assertTrue(answers.get(0), answers.get(0).matches("https://billing.example/missedcallapp/verifyiap/ HTTP/1.1 403 .*"));
            assertTrue(licensed.isEmpty());
        } finally {
            // Cleared in finally, so a failing assert does not leave the recorder or the purchase
            // behind for other tests.
            CookieHandler.setDefault(null);
            b_2.clearPurchasesForTest();
        }
    }
}
