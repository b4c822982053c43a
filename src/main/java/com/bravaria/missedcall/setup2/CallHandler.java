/*
 * Finds a country's code in the countries array by matching each group's first entry against
 * country and taking its fifth entry; code stays null if no group matches.
 */
package com.bravaria.missedcall.setup2;

import android.content.Context;
import android.content.res.TypedArray;

import com.bravaria.missedcall.R;

public class CallHandler {
    public String code;

    public CallHandler(Context context, String country) {
        // The countries array holds five entries per country
        TypedArray array = context.getResources().obtainTypedArray(R.array.countries);
        for(int i = 0; i < array.length() / 5; i++) {
            if(array.getString(5 * i).equals(country)) {
                code = array.getString(5 * i + 4);
                array.recycle();
                return;
            }
        }
        array.recycle();
    }
}
