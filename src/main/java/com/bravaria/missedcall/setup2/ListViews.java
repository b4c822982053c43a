/*
 * Sets a ListView's height to the sum of each row's measured height plus the dividers between
 * rows, returning false only when there is no adapter.
 */
package com.bravaria.missedcall.setup2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViews {

    public static boolean setHeightToContent(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        boolean result = false;
        if(listAdapter != null) {
            int size = listAdapter.getCount();
            for (int i = 0; i < size; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // Each row is inflated fresh with no convert view, and measure(0, 0) uses
                // unspecified specs so it reports its natural height.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            int dividerHeight = listView.getDividerHeight();
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows: three rows of 40 with divider 2 give 120 + 2 * 2 =
            // 124.
            int newHeight = totalHeight + (dividerHeight * (size - 1));
            params.height = newHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();
            result = true;
        }

        return result;
    }
}
