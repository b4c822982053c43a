/*
 * Builds the phone-number page of setup: a country spinner, a number field and a submit button
 * handled by SubmitListener. Its starting state follows SetupState flags and values read through
 * prefsStore. A fresh entry preselects the country from the device locale, an existing number with
 * a non-empty stored phone is filled in and locked, and a registered state disables the whole
 * form. Afterwards the button is enabled only while the field has text and registration has not
 * happened. hashSha224 produces the digest that SubmitListener compares and sends.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.crypto.SHA224Provider;
import com.bravaria.missedcall.prefs.DeviceStore;

import g.a.a.a_2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Security;
import java.util.List;

public class NumeroFragment extends Fragment {
    Button callButton;
    EditText numberField;
    NumeroFragment self = this;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Hashes the string's bytes with SHA-224 through the provider registered on the line below and
     * returns lowercase hex; any failure is rethrown as a RuntimeException.
     */
    String hashSha224(String inputString) {
        Security.addProvider(new SHA224Provider());
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-224", "SHA224prov");
            md.reset();
            byte[] buffer = inputString.getBytes();
            md.update(buffer);
            byte[] digest = md.digest();
            // BigInteger with signum 1 reads the bytes as a positive number, and the width is
            // twice the byte count. A 28-byte digest gives the format %056x, so a digest starting
            // with 0x00 still comes out as 56 characters with its leading zeros.
            String hexStr = String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
            return hexStr;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) container;
        View view = inflater.inflate(R.layout.fragment_numero, container, false);
        Context context = getActivity();
        final a_2 prefsStore = new a_2(context);
        final DeviceStore deviceStore = new DeviceStore(context);
        // Read once here and handed to SubmitListener, which sends it in the registration request.
        final String secret = prefsStore.b("secret","");
        // SetupState.user is reset on every view creation from the "user" key; SubmitListener
        // fills it from the number hash when this comes back empty.
        SetupState.user = prefsStore.b("user","");
        this.callButton = (Button) view.findViewById(R.id.numeroBtn);
        // Starts disabled. Only a prefilled stored number or typed text while unregistered enables
        // it.
        this.callButton.setEnabled(false);
        List<Country> countryList = Country.loadCountries(context);
        CountryAdapter adapter = new CountryAdapter(context, 0, countryList);
        final Spinner spinner = (Spinner) view.findViewById(R.id.countrySpinner);
        spinner.setAdapter(adapter);
        // Selects the first country whose ISO code equals the locale's country code; with no match
        // the spinner keeps position 0.
        String isocode = context.getResources().getConfiguration().locale.getCountry();
        for (int j = 0 ; j < countryList.size() ; j++) {
            if (countryList.get(j).getIsoCode().equals(isocode)) {
                spinner.setSelection(j);
                break;
            }
        }
        this.numberField = (EditText) view.findViewById(R.id.numeroTxt);
        if (SetupState.existingNumber) {
            String suffix = "";
            // For an additional number, "+" and the number hash are appended to the keys, e.g.
            // "phone+<hash>" instead of "phone".
            if (SetupState.additional) {
                suffix = "+" + SetupState.numberHash;
            }
            String storedPrefix = prefsStore.b("prefisso" + suffix, "");
            String storedPhone = prefsStore.b("phone" + suffix,"");
            // An empty stored phone leaves the field editable and the locale-based selection in
            // place.
            if (!storedPhone.isEmpty()) {
                this.numberField.setEnabled(false);
                this.numberField.setText(storedPhone);
                spinner.setEnabled(false);
                for (int j = 0; j < countryList.size(); j++) {
                    if (countryList.get(j).getDialPrefix().equals(storedPrefix)) {
                        spinner.setSelection(j);
                        break;
                    }
                }
                // The text watcher is attached only further down, so the setText above does not
                // enable the button; it is enabled here instead.
                this.callButton.setEnabled(true);
            }
        }
        this.numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable arg0) {
                // Any non-empty text enables submission unless SetupState.registered is set;
                // clearing the field disables it again.
                if (NumeroFragment.this.numberField.getText().length()>0 && !SetupState.registered) {
                    NumeroFragment.this.callButton.setEnabled(true);
                } else {
                    NumeroFragment.this.callButton.setEnabled(false);
                }
            }
        });
        final ProgressBar progress  = (ProgressBar) view.findViewById(R.id.numProgress);
        this.callButton.setOnClickListener(new SubmitListener(this, spinner, prefsStore, progress, secret, deviceStore));
        // Applied last so that it overrides the enabling done above for a stored number.
        if (SetupState.registered) {
            this.numberField.setEnabled(false);
            spinner.setEnabled(false);
            this.callButton.setEnabled(false);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
