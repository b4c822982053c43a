package com.bravaria.missedcall.setup;

import android.content.Context;
import android.content.res.TypedArray;

import com.bravaria.missedcall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * An immutable entry, created only by loadCountries.
 */
public class Country {
    private String dialPrefix;
    private String countryName;
    private int flagResId;
    private String isoCode;

    private Country(String isoCode, String countryName, String dialPrefix, int flagResId) {
        this.dialPrefix = dialPrefix;
        this.countryName = countryName;
        this.flagResId = flagResId;
        this.isoCode = isoCode;
    }

    public String getIsoCode() {
        return this.isoCode;
    }

    public String getCountryName() {
        return this.countryName;
    }

    /**
     * Returns the [drawable] resource id of the flag
     **/
    public int getFlagResId() {
        return this.flagResId;
    }

    /**
     * returns the international phone number dial code for this country
     **/
    public String getDialPrefix() {
        return this.dialPrefix;
    }

    /**
     * method to return a Country list, reading data from R.array.countries
     *
     * @param context context in which read R.array.countries
     */
    public static List<Country> loadCountries(Context context) {
        List<Country> countries = new ArrayList<>();
        TypedArray ta = context.getResources().obtainTypedArray(R.array.countries);
        // R.array.countries is read as records of 5 slots: iso code, name, dial prefix, flag
        // drawable, and a fifth slot that is never read. Integer division drops an incomplete
        // trailing record, e.g. 12 entries give 2 countries.
        for (int i = 0; i < ta.length() / 5; i++) {
            // A record whose flag slot holds no resource falls back to flag_it.
            countries.add(new Country(
                    ta.getString(i * 5 + 0), ta.getString(i * 5 + 1),
                    ta.getString(i * 5 + 2), ta.getResourceId(i * 5 + 3, R.drawable.flag_it)));
        }
        // Every value has already been copied out, so the TypedArray can be released here.
        ta.recycle();

        return countries;
    }
}
