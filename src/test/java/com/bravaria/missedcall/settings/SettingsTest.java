/*
 * Checks that the Settings screen's "silent" checkbox starts from, and writes back to, the
 * differently named key "prefs+silent" in both directions. The fragment is found in
 * android.R.id.content after setup.
 */
package com.bravaria.missedcall.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void checkboxShownFromAndStoredAsPrefsKey() {
        g.a.a.a_2 prefs = new g.a.a.a_2(RuntimeEnvironment.getApplication());
        prefs.a("prefs+silent", true);
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment f = (SettingsFragment) s.getSupportFragmentManager().findFragmentById(android.R.id.content);
        CheckBoxPreference silent = f.findPreference("silent");
        assertTrue(silent.isChecked());
        silent.performClick();
        // Both must be false: a checkbox that is still checked, or a stored value that was left
        // unwritten (so the default true comes back), fails.
        assertFalse(silent.isChecked() || prefs.b("prefs+silent", true));
        silent.performClick();
        assertTrue(prefs.b("prefs+silent", false));
    }
}
