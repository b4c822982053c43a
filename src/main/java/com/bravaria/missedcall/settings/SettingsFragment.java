/*
 * Shows the preferences from R.xml.preferences and seeds each top-level checkbox from the a_2
 * store, under the key "prefs+" followed by the preference's key. Through onPreferenceChange, it
 * writes every checkbox change back under that same key.
 */
package com.bravaria.missedcall.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.bravaria.missedcall.R;

import g.a.a.a_2;

/**
 * Settings screen whose checkbox values are stored under "prefs+" followed by each preference's
 * getKey() value.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    Context hostContext;
    private a_2 prefs;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        hostContext = getContext();
        prefs = new a_2(hostContext);
        PreferenceGroup p = getPreferenceScreen();
        int count = p.getPreferenceCount();
        int i = 0;
        Preference next;
        // Only direct children of the screen are visited, so checkboxes nested inside a category
        // group are neither seeded nor given the listener.
        while (i < count) {
            next = p.getPreference(i);
            if (next instanceof CheckBoxPreference) {
                boolean checked = prefs.b("prefs+" + next.getKey(), false);
                ((CheckBoxPreference) next).setChecked(checked);
            }

            next.setOnPreferenceChangeListener(this);
            i++;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference instanceof CheckBoxPreference) {
            prefs.a("prefs+" + preference.getKey(), (boolean) o);
        }

        // Returning true lets the new value be applied to the widget, including for non-checkbox
        // preferences, which are not written.
        return true;
    }
}
