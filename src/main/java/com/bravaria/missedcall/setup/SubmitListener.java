/*
 * Handles a press of the submit button on the number page. It hashes the selected dial prefix
 * together with the typed number and refuses with a dialog if that conflicts with the numbers
 * already known. Otherwise it records the number in SetupState, checks connectivity, locks the
 * form and starts an instance-token fetch. The fetch goes on to SuccessCallback or ErrorCallback,
 * which read this listener's fields to reach the fragment, widgets, secret and stores.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.prefs.DeviceStore;
import com.bravaria.missedcall.services.TokenRegistrar;
import com.bravaria.missedcall.setup2.CallHandler;

import g.a.a.a_2;

class SubmitListener implements android.view.View.OnClickListener {
    final Spinner spinner;
    final NumeroFragment fragment;
    final a_2 prefs;
    final ProgressBar progress;
    final String secret;
    final DeviceStore deviceStore;
    
    SubmitListener(NumeroFragment fragment, Spinner sp, a_2 prefs, ProgressBar progress, String secret, DeviceStore deviceStore) {
        this.fragment = fragment;
        this.spinner = sp;
        this.prefs = prefs;
        this.progress = progress;
        this.secret = secret;
        this.deviceStore = deviceStore;
    }

    @Override
    public void onClick(View v) {
        // Prefix and number are joined with no separator before hashing, so the hash depends on
        // the exact prefix string from the country list.
        Country c = (Country) this.spinner.getSelectedItem();
        String prefix = c.getDialPrefix();
        String num = fragment.numberField.getText().toString();
        String hash = fragment.hashSha224(prefix + num);
        // New number: it is refused if it equals SetupState.user while the "setup" value is true,
        // or if the "additionals" string contains its hash as a substring.
        if (!SetupState.existingNumber) {
            boolean done = this.prefs.b("setup",false);
            String additionals = this.prefs.b("additionals", "");
            if ((done && hash.equals(SetupState.user)) || additionals.contains(hash)) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(fragment.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(fragment.getActivity());
                }
                builder.setTitle(R.string.duplicate_number_dialog_tile);
                builder.setMessage(R.string.duplicate_number_dialog_message);
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
                );
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.show();
                return;
            }
        } else {
            // Existing number: the entry must hash to the SetupState.numberHash already recorded;
            // any other number gets a mismatch dialog and the submit stops.
            if (!SetupState.numberHash.equals(hash)) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(fragment.getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(fragment.getActivity());
                }
                builder.setTitle(R.string.match_number_dialog_title);
                builder.setMessage(R.string.match_number_dialog_message);
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
                );
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.show();
                return;
            }
        }
        // SetupState is updated before the connectivity check, so a submit stopped for lack of
        // network still leaves these values set.
        SetupState.provider = new CallHandler(fragment.getActivity(), c.getIsoCode());
        SetupState.prefix = prefix;
        SetupState.phone = num;
        SetupState.numberHash = hash;
        // The first number registered also becomes the user, until one is stored; a retry with
        // another number replaces it.
        if (this.prefs.b("user", "").isEmpty()) {
            SetupState.user = SetupState.numberHash;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) fragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // A missing connectivity manager or no active network counts as offline. Only a toast is
        // shown and the form stays unlocked.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            Toast.makeText(fragment.getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        // Read before the fields are disabled, so both callbacks can restore the field and spinner
        // only when they were editable.
        boolean enabled = fragment.numberField.isEnabled();
        progress.setVisibility(View.VISIBLE);
        fragment.callButton.setEnabled(false);
        fragment.numberField.setEnabled(false);
        spinner.setEnabled(false);
        new TokenRegistrar(fragment.getActivity()).fetchInstanceToken().a(new SuccessCallback(this, enabled))
                .a(new ErrorCallback(this, enabled));
    }
}
