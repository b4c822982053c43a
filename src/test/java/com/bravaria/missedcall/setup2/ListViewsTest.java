/*
 * Checks ListViews.setHeightToContent. With no adapter it must return false and leave the height
 * alone. Otherwise it must return true and set the height to the sum of all rows plus the dividers
 * between them.
 */
package com.bravaria.missedcall.setup2;

import static org.junit.Assert.*;
import android.app.Application;
import android.view.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

    // 22: rows plus dividers; without an adapter nothing changes
    @Test
    public void heightFitsRowsAndDividers() {
        Application app = RuntimeEnvironment.getApplication();
        ListView list = new ListView(app);
        list.setLayoutParams(new ViewGroup.LayoutParams(100, 7));
        assertFalse(ListViews.setHeightToContent(list));
        assertEquals(7, list.getLayoutParams().height);
        list.setAdapter(new ArrayAdapter<String>(app, 0, Arrays.asList("a", "b", "c")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(getContext());
                // Each row is one pixel taller than the last, so the expected sum can't be met by
                // counting one row height three times.
                row.setMinimumHeight(40 + position);
                return row;
            }
        });
        list.setDividerHeight(2);
        assertTrue(ListViews.setHeightToContent(list));
        // Three rows have two dividers between them: 40 + 41 + 42 + 4 = 127.
        assertEquals(40 + 41 + 42 + 2 * 2, list.getLayoutParams().height);
    }
}
