/*
 * Undoes call forwarding for either the main setup or, when the "additional" extra is true, one
 * extra number whose preference keys end in "+" followed by that number. onCreate reads the
 * offlineForward and busyForward flags, and each switch whose flag is false is disabled. When the
 * user switches one off, the code is either dialled through dialForwardCode or, if the other SIM
 * is selected, shown in showManualDialDialog for manual dialling. Each successful path clears the
 * flag and calls refreshState. Once both flags are false, refreshState either resets "setup" and
 * "additionals" or removes this number from "additionals", then shows the close button.
 */
package com.bravaria.missedcall;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.squareup.phrase.Phrase;

public class Rimuovi extends AppCompatActivity {
    private g.a.a.a_2 prefs;
    /**
     * number comes from the intent extra. numberSuffix is "" for the main setup and "+" plus
     * number otherwise, so number "3331234567" gives keys such as "offlineForward+3331234567".
     */
    private String number, numberSuffix;
    private SwitchCompat offlineSwitch, busySwitch;
    private Button closeButton;
    /**
     * The touched flags mark that the next checked change comes from a finger on the switch rather
     * than from code. The forwarded flags follow the values read from and written to prefs.
     */
    private boolean offlineTouched = false, busyTouched = false,
            offlineForwarded = false, busyForwarded = false,
            additional;

    /**
     * Does nothing while either flag is still true, so cleanup happens only after the last
     * forwarding is switched off.
     */
    private void refreshState() {
        if (!busyForwarded && !offlineForwarded) {
            if (!additional) {
                prefs.a("setup", false);
                prefs.a("additionals", "");
            } else {
                // additionals holds ';'-terminated entries, so "111;222;" with number "111"
                // becomes "222;".
                String additionals = prefs.b("additionals", "");
                // remove this number from the additional numbers
                additionals = additionals.replace(number+";","");
                prefs.a("additionals", additionals);
            }
            // The close button appears only once there is nothing left to switch off.
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_missed_call);
        Bundle extras = getIntent().getExtras();
        additional = extras.getBoolean("additional", false);
        number = extras.getString("number", "");
        // Must be set before prefs is read, because every forwarding key below is built from it.
        numberSuffix = additional ? "+"+number : "";

        setContentView(R.layout.activity_rimuovi);
        prefs = new g.a.a.a_2(this);

        offlineForwarded = prefs.b("offlineForward"+numberSuffix, false);
        busyForwarded = prefs.b("busyForward"+numberSuffix, false);

        final TextView dualSettings = (TextView) findViewById(R.id.dualSettings);
        dualSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 148);
            }
        });
        RadioButton radioQuesto = (RadioButton) findViewById(R.id.radioQuesto),
                radioAltro = (RadioButton) findViewById(R.id.radioAltro);
        // The two radio buttons set otherSimSelected, which decides between dialling directly and
        // showing the manual-dial dialog. The settings link is visible only while this SIM is
        // chosen.
        radioQuesto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherSimSelected = false;
                    dualSettings.setVisibility(View.VISIBLE);
                }
            }
        });
        radioAltro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    otherSimSelected = true;
                    dualSettings.setVisibility(View.GONE);
                }
            }
        });

        offlineSwitch = (SwitchCompat) findViewById(R.id.trasferimentoSwitch1);
        busySwitch = (SwitchCompat) findViewById(R.id.trasferimentoSwitch2);
        closeButton = (Button) findViewById(R.id.closeBtn);

        // Half of 10 dp in pixels, truncated by the cast. Density 3.0 gives 15 px and density 1.5
        // gives 7.
        int switch_padding = (int) (10 * getResources().getDisplayMetrics().density * 0.5f);

        offlineSwitch.setSwitchPadding(switch_padding);
        busySwitch.setSwitchPadding(switch_padding);

        // A switch whose forwarding flag is false is disabled, since there is nothing to undo.
        if (!offlineForwarded) {
            offlineSwitch.setChecked(false);
            offlineSwitch.setEnabled(false);
        }

        if (!busyForwarded) {
            busySwitch.setChecked(false);
            busySwitch.setEnabled(false);
        }

        // Returning false lets the switch still handle the touch normally. ACTION_DOWN only marks
        // that the change about to follow is the user's.
        offlineSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    offlineTouched = true;
                }
                return false;
            }
        });
        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Acts only on a user-made switch-off. The setChecked(true) calls below re-enter
                // this listener with isChecked true, which falls through and just resets the flag.
                if (!isChecked && offlineTouched) {
                    if (otherSimSelected) {
                        showManualDialDialog("##62#", 0);
                        // The switch goes back on until the user confirms in the dialog that the
                        // code was dialled.
                        offlineSwitch.setChecked(true);
                    } else {
                        // On true, the flag is cleared and the switch disabled as soon as the call
                        // is started, without waiting for the call's outcome. On false the
                        // permission was missing, so the switch is put back on.
                        if (dialForwardCode("%23%2362%23")) {
                            offlineForwarded = false;
                            offlineSwitch.setEnabled(false);
                            prefs.a("offlineForward"+numberSuffix, false);
                            refreshState();
                        } else {
                            offlineSwitch.setChecked(true);
                        }
                    }
                }
                // Reset after every change so that a later programmatic setChecked is not taken as
                // a user action.
                offlineTouched = false;
            }
        });

        busySwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    busyTouched = true;
                }
                return false;
            }
        });
        // Same flow as the offline switch, but with the busy code, flag and key.
        busySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked && busyTouched) {
                    if (otherSimSelected) {
                        showManualDialDialog("##67#", 1);
                        busySwitch.setChecked(true);
                    } else {
                        if (dialForwardCode("%23%2367%23")) {
                            busyForwarded = false;
                            busySwitch.setEnabled(false);
                            prefs.a("busyForward"+numberSuffix, false);
                            refreshState();
                        } else {
                            busySwitch.setChecked(true);
                        }
                    }
                }
                busyTouched = false;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs once at start, so a screen opened with both flags already false cleans up and shows
        // the close button straight away.
        refreshState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {
        super.onResume();
        // The progress dialog shown by dialForwardCode stays up until the user comes back from the
        // call screen.
        if (progressDialog != null) progressDialog.dismiss();
    }

    private AlertDialog progressDialog = null;

    /**
     * Inoltra una telefonata rimuovendo\aggiungendo il trasferimento.
     *
     * @param s the URL-encoded USSD code.
     * @return il risultato del tentativo di inoltro.
     */
    private boolean dialForwardCode(String s) {
        // With CALL_PHONE granted, a non-cancelable progress dialog is shown and s goes as-is into
        // a tel: URI for ACTION_CALL. Otherwise a toast is shown, the permission is requested and
        // false is returned, so the user must switch off again after granting it.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
            dBuilder.setView(
                    getLayoutInflater().inflate(R.layout.dialog_progress, null));
            dBuilder.setCancelable(false);
            progressDialog = dBuilder.show();
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
            startActivityForResult(intent, 0);
            return true;
        } else {
            Toast.makeText(this, R.string.permission_toast, Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
            return false;
        }
    }

    /**
     * target 0 is the offline switch and 1 is the busy switch; any other value only calls
     * refreshState.
     */
    private void showManualDialDialog(final String s, final int target) {
        AlertDialog.Builder builder;
        // Material Design is available only from API Level 21, just use default settings for older releases
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        else
            builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.manual_dial_dialog_title);
        // Phrase puts s into the "number" placeholder of the label resource.
        builder.setMessage(Phrase.from(this, R.string.manual_dial_dialog_label)
                .put("number", s)
                .format());
        // Cancel changes nothing, so the switch the caller turned back on stays checked and can be
        // tried again.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            switch (target) {
                case 0:
                    // This setChecked(false) comes from code, so offlineTouched is false and the
                    // checked listener does not dial again.
                    offlineSwitch.setChecked(false);
                    offlineSwitch.setEnabled(false);
                    prefs.a("offlineForward"+numberSuffix, false);
                    offlineForwarded = false;
                    break;
                case 1:
                    busySwitch.setChecked(false);
                    busySwitch.setEnabled(false);
                    prefs.a("busyForward"+numberSuffix, false);
                    busyForwarded = false;
                    break;
            }
            refreshState();
            }
        });
        builder.show();
    }


    /**
     * Starts false, so until a radio button is checked, switching off takes the direct-dial path.
     */
    private boolean otherSimSelected = false;

}
