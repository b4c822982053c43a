/*
 * Binds each stored call record to one row of the call list: it fills in the caller, the time and
 * the SIM label, marks unseen calls, and wires two taps. A tap on the row dials the caller, and a
 * tap on the button opens or creates a contact. Licence and deprecation state come from CallList
 * through the constructor and the two setters. For each row they decide whether the caller is
 * hidden, and whether a tap acts or opens one of CallList's dialogs instead.
 */
package com.bravaria.missedcall.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.db.CallLog;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallAdapter extends ArrayAdapter<CallLog> {

    private int layoutId;
    private Context context;
    private boolean licensed;
    private String userId;
    /**
     * Cut-off time compared with each call's getWhen(); calls at or before it stay readable even
     * while licensed is false.
     */
    private long licensedUntil;
    private DateFormat dateFormat;
    private boolean deprecated;
    private g.a.a.a_2 prefs;
    /**
     * Keyed by phone number and never cleared, so a label read once is reused for as long as this
     * adapter lives.
     */
    private Map<String, String> labelCache;
    private CallList activity;

    CallAdapter (Context context, CallList activity, int layoutId, List<CallLog> list, boolean licensed, long licensedUntil, boolean deprecated) {
        super(context, layoutId, list);
        this.layoutId = layoutId;
        this.context = context;
        this.activity = activity;
        this.licensed = licensed;
        this.licensedUntil = licensedUntil;
        this.deprecated = deprecated;
        prefs = new g.a.a.a_2(context);
        labelCache = new HashMap<>();
        // Compared in labelFor to choose the unsuffixed label key for the user's own number.
        userId = prefs.b("user", "");

        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Get the data item for this position
        CallLog call = getItem(position);
        // Inflate a new view for every row
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row every time: bindView shows the isNew marker but never hides it, so a
        // recycled row could keep a stale marker.
        view = inflater.inflate(this.layoutId, null);


        // Populate the data into the template view using the data object
        bindView(view, call);
        // Return the completed view with data to render on screen
        return view;
    }

    protected void setLicense (boolean licensed, long licensedUntil){
        this.licensed = licensed;
        this.licensedUntil = licensedUntil;
    }

    protected void setDeprecated (boolean deprecated){
        this.deprecated = deprecated;
    }

    private void bindView (View view, final CallLog call) {
        final View v = view;

        //initalise
        boolean expired = true;
        String caller;
        boolean callerKnown = call.getCallerName() != null;

        // Example: with licensed false and licensedUntil 1000, a call at 900 stays readable, while
        // a call at 1100 is expired and its caller is replaced by the licence-expired string.
        if (licensed || call.getWhen() <= licensedUntil ){
            expired = false;
        }

        //Hide the caller when the license has expired
        if ( expired) {
            caller = context.getString(R.string.license_expired_caller);
        } else {
            // Falls back to the raw number from getCaller when no caller name was stored.
            caller = callerKnown ? call.getCallerName() : call.getCaller();
        }

        // The listeners capture this bind-time value, but they read deprecated from the field at
        // click time, so setDeprecated takes effect without a rebind.
        final boolean expiredFinal = expired;

        //prepare strings to fill
        String date = dateFormat.format(call.getWhen());
        String simName = labelFor(call.getNumber());

        ((TextView) v.findViewById(R.id.caller)).setText(caller);
        ((TextView) v.findViewById(R.id.when)).setText(date);
        ((TextView) v.findViewById(R.id.sim)).setText(simName);

        if (call.isNew()) {
            v.findViewById(R.id.isNew).setVisibility(View.VISIBLE);
        }

        final ImageButton btn = (ImageButton) v.findViewById(R.id.contact);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	if(deprecated) {
            		activity.showDeprecatedDialog();
                } else if (!expiredFinal){
            		// Start Activity
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+call.getCaller()));
                    context.startActivity(intent);
                } else {
            		activity.showLicenseExpiredDialog();
            	}
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	if(deprecated) {
            		activity.showDeprecatedDialog();
                } else if (!expiredFinal){
                    // Start Activity
                    Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:"+call.getCaller()));
                    context.startActivity(intent);
                } else {
                    activity.showLicenseExpiredDialog();
                }
            }
        });
    }

    /**
     * Uses the same key scheme as PhoneAdapter.bindRow: the user's own number maps to "label", and
     * any other number n maps to "label+n". The prefs.b result, possibly null, goes into the
     * cache.
     */
    private String labelFor(String phone) {
        String label = labelCache.get(phone);
        if (label == null) {
            String pos = phone.equals(userId) ? "" : "+"+phone;
            String key = "label" + pos;
            label = prefs.b(key, null);
            labelCache.put(phone, label);
        }
        return label;
    }
}
