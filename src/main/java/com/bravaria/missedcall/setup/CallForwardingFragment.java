package com.bravaria.missedcall.setup;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.phrase.Phrase;
import com.bravaria.missedcall.R;

import settings.store.prefs.PrefsStore;

/**
 * Setup step that turns on the offline (**62*) and busy (**67*) forwarding codes with
 * SetupState.provider.code. It either places the call or, with SetupState.directDial, asks the
 * user to dial. The step completes once both switches are on.
 */
public class CallForwardingFragment extends Fragment {

    private PrefsStore prefs;
    private TextView issueText;
    private SwitchCompat offlineSwitch;
    private SwitchCompat busySwitch;
    /**
     * True from a successful dialCode until T() next runs. While it is set, refreshViews leaves
     * every view as it is.
     */
    private boolean awaitingDial = false;
    private AlertDialog progressDialog = null;
    /**
     * Set on ACTION_DOWN and cleared after each checked change, so only a change that follows a
     * touch starts forwarding.
     */
    private boolean offlineTouched = false;
    private boolean busyTouched = false;
    /**
     * The anonymous listeners pass this to completeStep, because a bare this inside them would be
     * the listener.
     */
    private CallForwardingFragment self = this;

    /**
     * This only ever enables a switch whose forwarding is not yet active. Disabling for active or
     * locked state is done in i() and onCreateView. When not configured, both switches are off and
     * the NumeroFragment link replaces the issue text.
     */
    private void refreshViews(){
        if(!awaitingDial) {
            if (SetupState.configured) {
                F().findViewById(R.id.trasferimentoMissDev).setVisibility(View.GONE);
                issueText.setVisibility(View.VISIBLE);
                if (!SetupState.offlineActive)
                    offlineSwitch.setEnabled(true);
                if (!SetupState.busyActive)
                    busySwitch.setEnabled(true);
                if (SetupState.provider != null) {
                    Phrase issueTextTem = Phrase.from(f(), R.string.forward_issue);
                    issueTextTem.a("localprovider", SetupState.provider.code);
                    CharSequence issueTextEx = issueTextTem.format();
                    issueText.setText(issueTextEx);
                }
            } else {
                F().findViewById(R.id.trasferimentoMissDev).setVisibility(View.VISIBLE);
                issueText.setVisibility(View.GONE);
                offlineSwitch.setEnabled(false);
                busySwitch.setEnabled(false);
            }
        }
    }

    @Override
    public void R() {
        super.R();
    }

    @Override
    public void T() {
        super.T();
        // Does nothing while awaitingDial is set, so the switch state chosen by the checked
        // listener survives the return from the call.
        refreshViews();
        // Back from the forwarding call: close the progress dialog and move on if both are set
        if (awaitingDial){
            if (progressDialog != null)
                progressDialog.dismiss();
            if (offlineSwitch.isChecked() && busySwitch.isChecked()){
                // Posted so that completeStep runs after T() returns rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((Setup)f()).completeStep(self,false);
                    }
                });
            }
            awaitingDial = false;
        }
    }

    @Override
    public void i(boolean visible) {
        super.i(visible);
        // The switches are assigned only in onCreateView; this returns before using them.
        if(F() == null)
            return;
        if (SetupState.offlineActive)
            offlineSwitch.setEnabled(false);
        if (SetupState.busyActive)
            busySwitch.setEnabled(false);
        if (SetupState.locked) {
            offlineSwitch.setEnabled(false);
            busySwitch.setEnabled(false);
        }
        refreshViews();
    }

    /**
     * Returns true only when CALL_PHONE is granted and the call has been started. progressDialog
     * is kept so T() can dismiss it. Without the permission it requests it and returns false, so
     * the caller unchecks the switch and the user must toggle again.
     */
    private boolean dialCode(String ussdCode){
        if (ContextCompat.checkSelfPermission(f(),Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
            AlertDialog.Builder dialogBuilderProgress = new AlertDialog.Builder(f());
            dialogBuilderProgress.b(f().getLayoutInflater().inflate(R.layout.dialog_progress,null));
            dialogBuilderProgress.a(false);
            progressDialog = dialogBuilderProgress.c();
            // ussdCode must already be URI-encoded, because a raw "#" would be parsed as a
            // fragment and cut from the number.
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
            startActivityForResult(callIntent, 0);
            return true;
        }else{
            Toast.makeText(f(), R.string.permission_toast, Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
            return false;
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        k();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        prefs = new PrefsStore(f());

        final ViewPager pager = (ViewPager) container;
        final View rootView = inflater.inflate(R.layout.fragment_deviazione, container, false);
        TextView missDev = (TextView) rootView.findViewById(R.id.trasferimentoMissDev);
        missDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Setup)f()).goToStep(NumeroFragment.class);
            }
        });

        issueText = (TextView) rootView.findViewById(R.id.trasferimento2);

        offlineSwitch = (SwitchCompat) rootView.findViewById(R.id.trasferimentoSwitch1);
        busySwitch = (SwitchCompat) rootView.findViewById(R.id.trasferimentoSwitch2);
        // Half of 10 dp, in pixels: at density 2.0 this is 10 px.
        offlineSwitch.setSwitchPadding((int)((getResources().getDisplayMetrics().density * 10) * 0.5f));
        busySwitch.setSwitchPadding((int) ((getResources().getDisplayMetrics().density * 10) * 0.5f));

        if (SetupState.offlineActive)
            offlineSwitch.setEnabled(false);
        if (SetupState.busyActive)
            busySwitch.setEnabled(false);
        if (SetupState.locked) {
            offlineSwitch.setEnabled(false);
            busySwitch.setEnabled(false);
        }
        // The touch flags make the checked listeners react only to changes made by the user
        offlineSwitch.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    offlineTouched = true;
                }
                return false;
            }
        });
        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made by code, such as the reverts below or the manual dialog's
                // Done, arrive without offlineTouched and are ignored.
                if (isChecked && offlineTouched) {
                    if (SetupState.directDial) {
                        // Needs SetupState.provider to be non-null. The switch goes back off until
                        // the user confirms Done.
                        showManualDialog("**62*"+ SetupState.provider.code + "#",0);
                        offlineSwitch.setChecked(false);
                    } else {
                        // "%23" is the "#" of the code, encoded for the tel: URI
                        if (dialCode("**62*"+SetupState.provider.code+"%23")) {
                            offlineSwitch.setEnabled(false);
                            SetupState.offlineActive = true;
                            // With a prefix enabled, the key carries it: prefixCode 44 gives
                            // "offlineForward+44".
                            String country = "";
                            if (SetupState.prefixEnabled)
                                country = "+" + SetupState.prefixCode;
                            prefs.putBoolean("offlineForward"+country, true);
                            awaitingDial = true;
                        } else {
                            offlineSwitch.setChecked(false);
                        }
                    }
                }
                offlineTouched = false;
            }
        });
        busySwitch.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    busyTouched = true;
                }
                return false;
            }
        });
        busySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same rules as the offline switch, using the **67* code and the "busyForward"
                // key.
                if (isChecked && busyTouched) {
                    if (SetupState.directDial) {
                        showManualDialog("**67*"+SetupState.provider.code+"#", 1);
                        busySwitch.setChecked(false);
                    } else {
                        if (dialCode("**67*"+SetupState.provider.code+"%23")) {
                            busySwitch.setEnabled(false);
                            SetupState.busyActive = true;
                            String country = "";
                            if (SetupState.prefixEnabled)
                                country = "+" + SetupState.prefixCode;
                            prefs.putBoolean("busyForward"+country, true);
                            awaitingDial = true;
                        } else {
                            busySwitch.setChecked(false);
                        }
                    }
                }
                busyTouched = false;
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * which 0 is offline and 1 is busy. Cancel changes nothing, so the switch stays off. Done
     * records the forwarding as active without placing a call, and completes the step directly
     * once both switches are on.
     */
    private void showManualDialog(String number, final int which) {
        AlertDialog.Builder dialogManualDial;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialogManualDial = new AlertDialog.Builder(f(),android.R.style.Theme_Material_Light_Dialog);
        else
            dialogManualDial = new AlertDialog.Builder(f());
        Phrase manual_dial_dialog_labelTem = Phrase.from(f(), R.string.manual_dial_dialog_label);
        manual_dial_dialog_labelTem.a("number",number);
        CharSequence manual_dial_dialog_label = manual_dial_dialog_labelTem.format();
        dialogManualDial.c(R.string.manual_dial_dialog_title);
        dialogManualDial.a(manual_dial_dialog_label);
        dialogManualDial.a(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogManualDial.b(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int not_used) {
                String country = "";
                if (SetupState.prefixEnabled)
                    country = "+" + SetupState.prefixCode;
                switch (which){
                    case 0:
                        // offlineTouched is false here, so the checked listener does not dial.
                        offlineSwitch.setChecked(true);
                        offlineSwitch.setEnabled(false);
                        SetupState.offlineActive = true;
                        prefs.putBoolean("offlineForward"+country,true);
                        break;
                    case 1:
                        busySwitch.setChecked(true);
                        busySwitch.setEnabled(false);
                        SetupState.busyActive = true;
                        prefs.putBoolean("busyForward"+country,true);
                        break;
                }
                if (offlineSwitch.isChecked() && busySwitch.isChecked())
                    ((Setup)f()).completeStep(self, false);
            }
        });
        dialogManualDial.c();
    }
}
