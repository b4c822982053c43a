/*
 * Checks the country list, the forwarding number chosen by ISO code, and the rows CountryAdapter
 * builds. The full row is used for the drop-down and the short row is what NumeroCountrySpinner
 * shows inside fragment_numero. The list and adapter are built once per test from a plain
 * activity, and the spinner is tested after a real layout pass so the short row has actually been
 * created.
 */
package com.bravaria.missedcall.setup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import com.bravaria.missedcall.R;
import com.bravaria.missedcall.setup2.CallHandler;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Country> countries = Country.loadCountries(activity);
    private final CountryAdapter adapter = new CountryAdapter(activity, 0, countries);

    // 21: five slots a country; forwarding code by ISO code
    @Test
    public void countriesAndForwardingCode() {
        // Six entries in resource order: IT first and GB second, as the later checks rely on.
        assertEquals(6, countries.size());
        assertEquals("IT", countries.get(0).getIsoCode());
        assertEquals(R.drawable.flag_gb, countries.get(1).getFlagResId());
        // CallHandler looks up the forwarding number by ISO code; an unknown code such as XX
        // leaves `code` null.
        assertEquals("+44000000001", new CallHandler(activity, "GB").code);
        assertNull(new CallHandler(activity, "XX").code);
    }

    // 21: full drop-down row; the number page's spinner shows the short row and passes its state on
    @Test
    public void countryRowsAndSpinnerState() {
        // The drop-down row needs no parent and shows both the prefix and the country name.
        View full = adapter.getDropDownView(1, null, null);
        assertEquals("+44", text(full, R.id.prefix));
        assertEquals("United Kingdom", text(full, R.id.country));
        View page = activity.getLayoutInflater().inflate(R.layout.fragment_numero, null);
        NumeroCountrySpinner spinner = page.findViewById(R.id.countrySpinner);
        spinner.setAdapter(adapter);
        // Selection 2 (+1) is made and the spinner disabled before layout, so the row built at
        // layout must already show the disabled state.
        spinner.setSelection(2);
        spinner.setEnabled(false);
        activity.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner's only child is the selected short row, which has no country name view.
        ViewGroup row = (ViewGroup) spinner.getChildAt(0);
        assertEquals("+1", text(row, R.id.prefix));
        assertNull(row.findViewById(R.id.country));
        assertFalse(row.isEnabled());
        assertFalse(row.findViewById(R.id.prefix).isEnabled());
        // A disabled spinner dims the flag to 0.6 alpha; enabling again restores 1 and re-enables
        // the prefix without a new layout.
        assertEquals(0.6f, row.findViewById(R.id.flag).getAlpha(), 0.001f);
        spinner.setEnabled(true);
        assertTrue(row.findViewById(R.id.prefix).isEnabled());
        assertEquals(1f, row.findViewById(R.id.flag).getAlpha(), 0.001f);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
