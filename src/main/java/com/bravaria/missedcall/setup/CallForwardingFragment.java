/*
 * Runs the call-forwarding step of the Setup wizard, where each of two switches activates one
 * forwarding code for SetupState.provider. A touch listener marks each real user tap, and the
 * checked listener then either dials the code through dialCode or opens showManualDialog. On
 * success the handler disables the switch, sets the matching SetupState flag, passes a key to
 * prefs.a and sets awaitingDial. onResume later closes the progress dialog and asks Setup to
 * advance. onCreateView and setUserVisibleHint disable switches for codes already active or a
 * verified setup, and refreshViews re-enables the rest and fills the text from SetupState.
 */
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

import g.a.a.a_2;

/**
 * Setup step that turns on the offline (**62*) and busy (**67*) forwarding codes with
 * SetupState.provider.code. It either places the call or, with SetupState.otherSim, asks the
 * user to dial. The step completes once both switches are on.
 */
public class CallForwardingFragment extends Fragment {

    /**
     * Created anew in every onCreateView; the switch handlers and the manual dialog pass it a
     * forwarding key with true through its a method.
     */
    private a_2 prefs;
    /**
     * Hidden when the user is not registered; otherwise it shows forward_issue filled with the
     * provider code, if a provider is set.
     */
    private TextView issueText;
    private SwitchCompat offlineSwitch;
    private SwitchCompat busySwitch;
    /**
     * True from a successful dialCode until onResume() next runs. While it is set, refreshViews leaves
     * every view as it is.
     */
    private boolean awaitingDial = false;
    /**
     * Non-cancelable dialog shown by dialCode while the call app runs; it stays null until the
     * first dial, and onResume dismisses it only while awaitingDial is set.
     */
    private AlertDialog progressDialog = null;
    /**
     * Set on ACTION_DOWN and cleared after every checked change, so a setChecked made by code,
     * such as a rollback or the manual dialog's setChecked(true), never starts a dial.
     */
    private boolean offlineTouched = false;
    private boolean busyTouched = false;
    /**
     * The anonymous listeners pass this to showFragment, because a bare this inside them would be
     * the listener.
     */
    private CallForwardingFragment self = this;

    /**
     * This only ever enables a switch whose forwarding is not yet active, and none once verified.
     * Disabling for active or verified state is done in setUserVisibleHint() and onCreateView. When not registered, both switches are off and
     * the NumeroFragment link replaces the issue text.
     */
    private void refreshViews(){
        if(!awaitingDial) {
            if (SetupState.registered) {
                // Needs a created view; onResume only runs with one, and setUserVisibleHint
                // returns before calling this when getView() is null.
                getView().findViewById(R.id.trasferimentoMissDev).setVisibility(View.GONE);
                issueText.setVisibility(View.VISIBLE);
                if (!SetupState.offlineActive && !SetupState.verified)
                    offlineSwitch.setEnabled(true);
                if (!SetupState.busyActive && !SetupState.verified)
                    busySwitch.setEnabled(true);
                // With a null provider the issue text keeps whatever it showed before.
                if (SetupState.provider != null) {
                    issueText.setText(Phrase.from(getActivity(), R.string.forward_issue)
                            .put("localprovider", SetupState.provider.code)
                            .format());
                }
            } else {
                getView().findViewById(R.id.trasferimentoMissDev).setVisibility(View.VISIBLE);
                issueText.setVisibility(View.GONE);
                offlineSwitch.setEnabled(false);
                busySwitch.setEnabled(false);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs while awaitingDial may still be true, so on the resume right after a dial it
        // changes nothing and the switch keeps the disabled state its handler gave it.
        refreshViews();
        // Back from the forwarding call: close the progress dialog and move on if both are set
        if (awaitingDial){
            if (progressDialog != null)
                progressDialog.dismiss();
            // With only one switch on, the page stays so the user can turn on the other; returning
            // from the second call then advances.
            if (offlineSwitch.isChecked() && busySwitch.isChecked()){
                // Posted so that showFragment runs after onResume() returns rather than inside it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((Setup)getActivity()).showFragment(self,false);
                    }
                });
            }
            // Cleared in every case, so later resumes refresh the views normally.
            awaitingDial = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The pager can call this before onCreateView has run; onCreateView applies the same
        // disabling when the view is made.
        if(getView() == null)
            return;
        if (SetupState.offlineActive)
            offlineSwitch.setEnabled(false);
        if (SetupState.busyActive)
            busySwitch.setEnabled(false);
        // A verified setup locks both switches even when neither code is recorded as active.
        if (SetupState.verified) {
            offlineSwitch.setEnabled(false);
            busySwitch.setEnabled(false);
        }
        // refreshViews tests the same flags before enabling, so it cannot undo the locks set just
        // above.
        refreshViews();
    }

    /**
     * Returns true only when CALL_PHONE is granted and the call has been started. progressDialog
     * is kept so onResume() can dismiss it. Without the permission it requests it and returns false, so
     * the caller unchecks the switch and the user must toggle again.
     */
    private boolean dialCode(String ussdCode){
        if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
            AlertDialog.Builder dialogBuilderProgress = new AlertDialog.Builder(getActivity());
            dialogBuilderProgress.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_progress,null));
            dialogBuilderProgress.setCancelable(false);
            // Keeping the dialog shown here lets onResume close it when the user comes back from
            // the call.
            progressDialog = dialogBuilderProgress.show();
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
            // The call app takes over; the fragment pauses and, when the user returns, onResume
            // finishes the step.
            startActivityForResult(callIntent, 0);
            return true;
        }else{
            Toast.makeText(getActivity(), R.string.permission_toast, Toast.LENGTH_LONG).show();
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 0);
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built from the activity, so getActivity() must be non-null when the view is created.
        prefs = new a_2(getActivity());

        // The cast throws ClassCastException unless the fragment is hosted directly in a
        // ViewPager.
        final ViewPager pager = (ViewPager) container;
        final View rootView = inflater.inflate(R.layout.fragment_deviazione, container, false);
        TextView missDev = (TextView) rootView.findViewById(R.id.trasferimentoMissDev);
        // This link shows only when not registered, and it sends the user to the number page.
        missDev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Setup)getActivity()).showPage(NumeroFragment.class);
            }
        });

        issueText = (TextView) rootView.findViewById(R.id.trasferimento2);

        offlineSwitch = (SwitchCompat) rootView.findViewById(R.id.trasferimentoSwitch1);
        busySwitch = (SwitchCompat) rootView.findViewById(R.id.trasferimentoSwitch2);
        // Ten dp halved: at density 3.0 this gives (3.0 * 10) * 0.5 = 15 px, cast to int.
        offlineSwitch.setSwitchPadding((int)((getResources().getDisplayMetrics().density * 10) * 0.5f));
        busySwitch.setSwitchPadding((int) ((getResources().getDisplayMetrics().density * 10) * 0.5f));

        // The same locks as in setUserVisibleHint, applied on first creation, because the hint may
        // have arrived before a view existed.
        if (SetupState.offlineActive)
            offlineSwitch.setEnabled(false);
        if (SetupState.busyActive)
            busySwitch.setEnabled(false);
        if (SetupState.verified) {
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
                // Returning false lets the switch still handle the touch and toggle, which fires
                // the checked listener below.
                return false;
            }
        });
        offlineSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a user turning the switch on acts; turning it off, or any change made by
                // code, does nothing here.
                if (isChecked && offlineTouched) {
                    if (SetupState.otherSim) {
                        // With another SIM the user dials by hand, so the dialog shows the code
                        // with a literal "#", and index 0 marks the offline switch.
                        showManualDialog("**62*"+ SetupState.provider.code + "#",0);
                        // Reverts until the user confirms with Done; this nested change arrives
                        // with isChecked false, so the listener does nothing.
                        offlineSwitch.setChecked(false);
                    } else {
                        // "%23" is the "#" of the code, encoded for the tel: URI
                        if (dialCode("**62*"+SetupState.provider.code+"%23")) {
                            offlineSwitch.setEnabled(false);
                            SetupState.offlineActive = true;
                            // For an additional number, the key carries it: numberHash 44 gives
                            // "offlineForward+44".
                            String numberSuffix = "";
                            if (SetupState.additional)
                                numberSuffix = "+" + SetupState.numberHash;
                            // Without an additional number the key is just "offlineForward".
                            prefs.a("offlineForward"+numberSuffix, true);
                            // Set only after a call has started, so onResume knows to close the
                            // progress dialog and check for completion.
                            awaitingDial = true;
                        } else {
                            offlineSwitch.setChecked(false);
                        }
                    }
                }
                // Reset after each change, so the next change made by code is ignored unless the
                // user touches the switch again.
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
                if (isChecked && busyTouched) {
                    if (SetupState.otherSim) {
                        // Mirrors the offline handler with the **67* code, dialog index 1, the
                        // busyForward key and busyActive.
                        showManualDialog("**67*"+SetupState.provider.code+"#", 1);
                        busySwitch.setChecked(false);
                    } else {
                        if (dialCode("**67*"+SetupState.provider.code+"%23")) {
                            busySwitch.setEnabled(false);
                            SetupState.busyActive = true;
                            String numberSuffix = "";
                            if (SetupState.additional)
                                numberSuffix = "+" + SetupState.numberHash;
                            prefs.a("busyForward"+numberSuffix, true);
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
     * which selects the switch to confirm: 0 is offline and 1 is busy; any other value confirms
     * nothing but still runs the completion check.
     */
    private void showManualDialog(String number, final int which) {
        AlertDialog.Builder dialogManualDial;
        // Uses the platform Material light dialog theme on Lollipop and later, and the default
        // theme below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialogManualDial = new AlertDialog.Builder(getActivity(),android.R.style.Theme_Material_Light_Dialog);
        else
            dialogManualDial = new AlertDialog.Builder(getActivity());
        dialogManualDial.setTitle(R.string.manual_dial_dialog_title);
        dialogManualDial.setMessage(Phrase.from(getActivity(), R.string.manual_dial_dialog_label)
                .put("number",number)
                .format());
        // Cancel leaves things as they are, because the switch handler has already turned the
        // switch back off.
        dialogManualDial.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogManualDial.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int not_used) {
                String numberSuffix = "";
                if (SetupState.additional)
                    numberSuffix = "+" + SetupState.numberHash;
                switch (which){
                    case 0:
                        // The touch flag is false here, so the checked listener skips this change
                        // and dials nothing.
                        offlineSwitch.setChecked(true);
                        offlineSwitch.setEnabled(false);
                        SetupState.offlineActive = true;
                        prefs.a("offlineForward"+numberSuffix,true);
                        break;
                    case 1:
                        busySwitch.setChecked(true);
                        busySwitch.setEnabled(false);
                        SetupState.busyActive = true;
                        prefs.a("busyForward"+numberSuffix,true);
                        break;
                }
                // No call app is opened on this path, so the step can advance right away instead
                // of waiting for onResume.
                if (offlineSwitch.isChecked() && busySwitch.isChecked())
                    ((Setup)getActivity()).showFragment(self, false);
            }
        });
        dialogManualDial.show();
    }
}
