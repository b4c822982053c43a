/*
 * Renders phone number rows for the main SIM and for additional numbers, each showing a prefix, a
 * number and an editable label looked up by key. The keys are "prefisso", "phone" and "label" for
 * the main number, and the same keys with "+number" appended for an additional one.
 * CallAdapter.labelFor reads labels with this same scheme. MainActivity calls bindRow directly for
 * the main number and lists the additional numbers through getView. The row buttons open Setup,
 * open Rimuovi, or start editing the label.
 */
package com.bravaria.missedcall.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.Rimuovi;
import com.bravaria.missedcall.setup.Setup;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneAdapter extends ArrayAdapter<String> {

    private int layoutId;
    private Context context;
    private g.a.a.a_2 prefs;
    private InputMethodManager inputMethods;

    public PhoneAdapter(Context context, int layoutId, ArrayList phones) {
        super(context, layoutId, phones);
        this.layoutId = layoutId;
        this.context = context;
        prefs = new g.a.a.a_2(context);
        inputMethods = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Inflate a new view for every row
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row for every call, so listeners and TextWatchers from an earlier bind never pile
        // up on a reused view.
        view = inflater.inflate(this.layoutId, null);

        // Get the data item for this position
        String phone = getItem(position);

        // Populate the data into the template view using the data object
        bindRow(view, true, phone);

        // Return the completed view with data to render on screen
        return view;
    }

    public void bindRow (View view, final boolean additional, final String number){
        final View v = view;

        // Example: number "555" with additional true gives the suffix "+555" and the keys
        // "prefisso+555", "phone+555" and "label+555"; the main number uses the bare keys.
        String pos = additional ? "+"+number : "";
        String pre = prefs.b("prefisso"+pos, "");
        String phone = prefs.b("phone"+pos, "");
        String label = prefs.b("label"+pos, "");

        //fill fields
        ((TextView) v.findViewById(R.id.prefix)).setText(pre);
        ((TextView) v.findViewById(R.id.phone)).setText(phone);
        final String suffix = pos;

        //Label editor
        final EditText name = (EditText) v.findViewById(R.id.name);
        name.setText(label);

        //setup button
        v.findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, Setup.class);
                Bundle b = new Bundle();
                b.putInt("type", 3);
                b.putString("number", number);
                b.putBoolean("additional", additional);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });

        //delete button
        v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //Non eliminare numero principale
                if (!additional && getCount() > 0) {

                    Toast.makeText(context, R.string.remove_additionals, Toast.LENGTH_LONG).show();

                } else {
                    Intent intent = new Intent(context, Rimuovi.class);
                    Bundle b = new Bundle();
                    b.putString("number", number);
                    b.putBoolean("additional", additional);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            }
        });

        //Delayed change to reduce writes.
        name.addTextChangedListener(new TextWatcher() {

            // One Timer per bound EditText, replaced on every edit.
            private Timer timer = new Timer();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Um, this happens a lot...
                timer.cancel();
                timer = new Timer();
                timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // An emptied field sends nothing, so clearing the text never writes an
                            // empty label.
                            if (name.getText().length() > 0) {
                                prefs.a("label" + suffix, name.getText().toString());
                            }
                        }
                    }
                    , 1000
                );
            }
        });

        //edit label
        v.findViewById(R.id.editBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                name.requestFocus();
                // The field takes focus first, since showSoftInput works on the focused view;
                // after that the cursor moves to the end of the current label.
                inputMethods.showSoftInput(name, InputMethodManager.SHOW_FORCED);
                name.setSelection(name.getText().length());
            }
        });
    }
}
