/*
 * Fills the whole window with SettingsFragment and adds an up arrow and icon to the action bar;
 * the arrow closes the screen.
 */
package com.bravaria.missedcall.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.bravaria.missedcall.R;

/**
 * Shows SettingsFragment, which stores each checkbox as "prefs+<key>".
 */
public class Settings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_missed_call);
        // Added only on the first creation; a recreated activity gets its fragment back.
        if (savedInstanceState == null) {
            // Replace targets the window's root content view, so the fragment is the only thing
            // shown.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Closing directly sends the user back to whatever opened Settings, not to a declared
            // parent.
            finish();
        }
        // The item is still passed on, which leaves every other item to default handling.
        return super.onOptionsItemSelected(item);
    }
}
