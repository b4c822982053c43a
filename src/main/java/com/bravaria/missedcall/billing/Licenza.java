/*
 * Shows the license text from the stored values at once. It then asks BillingManager for an end
 * date for the stored "user"; an empty name is used when none is stored. When a date arrives, the
 * callback marks the license active until that date, stores both values and redraws. If billing
 * delivers nothing, the first text stays. showState is the only place the text is set, so the
 * first draw and the refresh always agree.
 */
package com.bravaria.missedcall.billing;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravaria.missedcall.R;
import com.squareup.phrase.Phrase;

import java.text.DateFormat;

/**
 * The license screen: shows whether the license is active, active until a date, or expired, from
 * "islicensed" and "licenseduntil". A license found through billing is stored under the same keys
 * as CallList stores it, and the screen is shown again.
 */
public class Licenza extends AppCompatActivity {

    private g.a.a.a_2 prefs;
    private TextView stateView;
    /**
     * Working copies of the two stored license values; showState reloads them every time it runs.
     */
    private boolean licensed;
    private long licensedUntil;

    /**
     * An expired license shows as expired whatever licensedUntil holds; an active one shows its
     * date only while that date is still ahead.
     */
    private void showState() {
        licensed = prefs.b("islicensed", false);
        licensedUntil = prefs.b("licenseduntil", 0L);

        if (!licensed) {
            stateView.setText(R.string.licenza_expired);
        } else if (licensedUntil > System.currentTimeMillis()) {
            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(this);
            stateView.setText(Phrase.from(this, R.string.licenza_until)
                    .put("until", dateFormat.format(licensedUntil))
                    .format());
        } else {
            stateView.setText(R.string.licenza_active);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_missed_call);

        setContentView(R.layout.activity_licenza);

        prefs = new g.a.a.a_2(this);
        stateView = (TextView) findViewById(R.id.licenzaStato);
        showState();

        BillingManager manager = new BillingManager(Licenza.this, prefs.b("user", ""));
        manager.fetchLicenseUntil().a(new e.a.c.b_2<Long>() {
            @Override
            public void a(Long until) {
                // These fields matter only as the values stored next, because showState reloads
                // both from the store.
                licensedUntil = until;
                licensed = true;
                prefs.a("licenseduntil", licensedUntil);
                prefs.a("islicensed", licensed);

                // Runs after both values are stored, since it reads them back from there.
                showState();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to whatever opened it; the item still goes to the
            // superclass afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
