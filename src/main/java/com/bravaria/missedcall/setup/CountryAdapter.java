/*
 * Supplies the rows of the country spinner. Each drop-down row is inflated from the full layout
 * and shows flag, dial prefix and name, while the collapsed view uses the short layout and shows
 * flag and prefix only. Both methods inflate a fresh view on every call and bind it from the
 * Country at the resolved position, so the list given to the constructor must keep the same
 * indexing as the spinner's selection.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bravaria.missedcall.R;

import java.util.List;

public class CountryAdapter extends ArrayAdapter<Country> {

    /**
     * Both view methods use it to get the layout inflater service.
     */
    public Context context;

    public CountryAdapter(Context context, int resourceId, List<Country> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.fragment_numero_country_full, parent, false);
        ImageView flag = (ImageView) convertView.findViewById(R.id.flag);
        TextView dial = (TextView) convertView.findViewById(R.id.prefix);
        TextView countryName = (TextView) convertView.findViewById(R.id.country);

        // getItem reads the list passed to the constructor, so position must be a valid index into
        // it.
        Country item = getItem(position);

        flag.setImageResource(item.getFlagResId());
        dial.setText(item.getDialPrefix());
        countryName.setText(item.getCountryName());

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused, since the drop-down and the selected view use 2 different layouts.

        LayoutInflater mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // when this getView() is used in spinners, parent is Spinner
        if (parent instanceof Spinner) {
            // The collapsed view always shows the current selection. Example: if the selection is
            // 4 and the framework asks for position 0, the country at index 4 is still shown.
            position = ((Spinner) parent).getSelectedItemPosition();
        }
        convertView = mInflater.inflate(R.layout.fragment_numero_country_short, parent, false);
        ImageView flag = (ImageView) convertView.findViewById(R.id.flag);
        TextView dial = (TextView) convertView.findViewById(R.id.prefix);

        Country item = getItem(position);

        flag.setImageResource(item.getFlagResId());
        dial.setText(item.getDialPrefix());

        return convertView;
    }
}
