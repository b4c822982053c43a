/*
 * Runs the phone-verification step of the setup flow: tapping the button places a call to the
 * number built from SetupState (or asks the user to dial it by hand), then waits up to 45 seconds
 * for a local "verificato" broadcast. The receiver records the verification and licence values in
 * the shared SetupState and completes the step through onLicenseReceived, either at once or on the
 * next onResume() if no view exists yet. A progress-bar animation doubles as the timeout: when it
 * ends without verification, the failure text appears and the button is re-enabled. The fragment's
 * own flags, together with SetupState, decide whether the button may be used.
 */
package com.bravaria.missedcall.setup;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.squareup.phrase.Phrase;
import com.bravaria.missedcall.R;

public class VerificationFragment extends Fragment {
	/**
	 * resultReceived marks a result not yet applied to the view; verifying is true from a tap
	 * until the result arrives or the attempt ends, and keeps updateVerifyButton from re-enabling
	 * the button mid-attempt.
	 */
	private boolean resultReceived = false, verifying = false;
	private VerificationFragment selfRef = this;
	private AlertDialog progressDialog = null, manualDialog = null;
	private Button verifyButton;

	/**
	 * Registered in onCreate() for the "verificato" action; both extras fall back to 0 and false
	 * when absent.
	 */
	protected BroadcastReceiver verifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
	                // The shared state is updated before the view check, so the result is kept
	                // even when this fragment has no view.
	                SetupState.verified = true;
	                long until = intent.getLongExtra("licenseduntil",0);
	                boolean licensed = intent.getBooleanExtra("islicensed", false);
	                SetupState.licensedUntil = until;
	                SetupState.licensed = licensed;
	                ((Setup) getActivity()).resumed = false;
	                resultReceived=true;
	                verifying=false;
	                // With no view, resultReceived stays true so the later onLicenseReceived call
	                // in onResume() applies the result instead.
	                if(getView()!=null) onLicenseReceived();
                }
            });
        }
    };

	private void onLicenseReceived()
	{
		// The flag is consumed here, so each received result completes the step at most once, even
		// if both the receiver and onResume() call this.
		if(!resultReceived) return;
		resultReceived = false;
		// REMOVE ERROR TEXT
		getView().findViewById(R.id.verificaFail).setVisibility(View.GONE);
		getView().findViewById(R.id.verificaProgress).setVisibility(View.GONE);
		verifyButton.setEnabled(false);
		((Setup) getActivity()).showFragment(selfRef,false);
	}

	/**
	 * The button is enabled only when verification is neither done nor running and
	 * SetupState.offlineActive or SetupState.busyActive is set; otherwise the verificaMissDev text
	 * is shown instead.
	 */
	private void updateVerifyButton()
	{
		if(getView()==null) return;
		if(!SetupState.verified && !verifying) {
			if(SetupState.offlineActive || SetupState.busyActive)
			{
				getView().findViewById(R.id.verificaMissDev).setVisibility(View.GONE);
				verifyButton.setEnabled(true);
			}
			else
			{
				getView().findViewById(R.id.verificaMissDev).setVisibility(View.VISIBLE);
				verifyButton.setEnabled(false);
			}
		}
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// This pairs with the registration in onCreate(), so the receiver never outlives that
		// registration.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(verifyReceiver);
	}
	@Override
	public void onDetach()
	{
		super.onDetach();
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Closes the progress dialog shown before the call once the fragment is resumed again.
		if(progressDialog!=null) progressDialog.dismiss();
		updateVerifyButton();
		onLicenseReceived(); // apply a result received while the view was not available
	}
	@Override
	public void setUserVisibleHint(boolean value){
		super.setUserVisibleHint(value);
		updateVerifyButton();
	}

	@Override
	public void onCreate(Bundle bundle)
	{
        super.onCreate(bundle);
        getArguments();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(verifyReceiver, new IntentFilter("verificato"));

	}

	private boolean dialNumber(String number) {
		// Without CALL_PHONE the fragment only asks for it and returns false; the caller then
		// rolls back the attempt.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
				== PackageManager.PERMISSION_GRANTED) {
			// We can call
			AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = getActivity().getLayoutInflater();
			ab.setView(inflater.inflate(R.layout.dialog_progress, null));
		    ab.setCancelable(false);
		    // The dialog is kept so that onResume() can dismiss it later.
		    progressDialog = ab.show();

			// For a number such as "+15550100" the URI becomes "tel:+15550100".
			Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
			startActivityForResult(i,0);
			return true;
		} else {
			// We can't call
			Toast.makeText(getActivity(),R.string.permission_toast,Toast.LENGTH_LONG).show();
			requestPermissions(new String[]{ Manifest.permission.CALL_PHONE },0);
			return false;
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	final ViewPager pager = (ViewPager) container;
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_verifica, container, false);

        final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.verificaProgress);
		verifyButton = (Button) v.findViewById(R.id.verificaBtn);

        // A recreated view keeps the button disabled once verification has succeeded.
        if(SetupState.verified) verifyButton.setEnabled(false);


		((TextView) v.findViewById(R.id.verificaMissDev)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Setup) getActivity()).showPage(CallForwardingFragment.class);
            }
        });
		verifyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clicked) {
            	// The button is disabled first, so a second tap cannot start a parallel attempt.
            	verifyButton.setEnabled(false);
            	progressBar.setVisibility(View.VISIBLE);
            	verifying=true;
            	// The bar runs from 50 to 1000 over 45000 ms with deceleration, so it fills
            	// quickly at first and slowly near the end; its end is the verification timeout.
            	ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress",  50, 1000);
            	animation.setDuration(45000); //in milliseconds
            	animation.setInterpolator(new DecelerateInterpolator());
            	animation.addListener(new Animator.AnimatorListener() {
            	    @Override
            	    public void onAnimationStart(Animator animation) {}

            	    @Override
            	    public void onAnimationEnd(Animator animation) {
            	    	// If the broadcast arrived in time, the failure state is not shown.
            	    	if(SetupState.verified) return;
            	    	progressBar.setVisibility(View.GONE);
                    	verifyButton.setEnabled(true);
            	    	v.findViewById(R.id.verificaFail).setVisibility(View.VISIBLE);
                    	verifying=false;
                    	//cancel manual dial dialog
                    	if(manualDialog!=null) manualDialog.dismiss();
            	    }

            	    @Override
            	    public void onAnimationCancel(Animator animation) {}

            	    @Override
            	    public void onAnimationRepeat(Animator animation) {}
            	});
            	animation.start();
            	// With SetupState.otherSim the user is asked to dial by hand, and the animation
            	// still acts as the timeout.
            	if (SetupState.otherSim)
            	{
            		showManualDialDialog(SetupState.prefix + SetupState.phone);
            	} else if (!dialNumber(SetupState.prefix + SetupState.phone)) {
                    // Nothing was dialed, so the attempt is undone and the user taps again once
                    // the permission is granted.
                    animation.removeAllListeners();
                    animation.cancel();
                    progressBar.setVisibility(View.GONE);
                    verifying=false;
                    verifyButton.setEnabled(true);
                }

            }
        });

        return v;
    }

    /**
     * On Lollipop and later the dialog uses the Material Light dialog theme. Phrase fills the
     * "number" key of the message string.
     */
    private void showManualDialDialog(String number)
    {
    	AlertDialog.Builder ab;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    	    ab = new AlertDialog.Builder(getActivity(),android.R.style.Theme_Material_Light_Dialog);
    	} else {
    	    ab = new AlertDialog.Builder(getActivity());
    	}
    	CharSequence message = Phrase.from(getActivity(), R.string.manual_dial_dialog_label).put("number",number).format();
    	ab.setTitle(R.string.manual_dial_dialog_title);
    	// Not cancelable, so the dialog closes only through its button or through the dismiss in
    	// onAnimationEnd.
    	ab.setCancelable(false);
    	ab.setMessage(message);
    	ab.setPositiveButton(R.string.done,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});
    	// Kept so the timeout handler can dismiss it.
    	manualDialog = ab.show();
    }

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

}
