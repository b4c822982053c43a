/*
 * Records which of two radio buttons is chosen in the static SetupState.otherSim, true for
 * radioAltro and false for radioQuesto, so the choice outlives this view and can be seen by other
 * wizard pages. The dualSettings link, which opens the system settings screen, is shown only while
 * radioQuesto is chosen. simBtn hands control back to the Setup activity through showFragment with
 * this fragment and false.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;

public class SimFragment extends Fragment {

	private SimFragment fragment=this;

	public SimFragment() {
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View v=inflater.inflate(R.layout.fragment_sim, (ViewPager) container, false);

		final TextView dualSettings=v.findViewById(R.id.dualSettings);

		dualSettings.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				// This class overrides no onActivityResult, so whatever comes back under request
				// code 147 is not read.
				fragment.startActivityForResult(intent, 147);

				return;
			}
		});

		RadioButton radioQuesto=v.findViewById(R.id.radioQuesto);
		RadioButton radioAltro=v.findViewById(R.id.radioAltro);

		radioQuesto.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the button being checked acts; the callback for the other button being
				// unchecked is ignored.
				if(isChecked) {
					SetupState.otherSim = false;
					dualSettings.setVisibility(View.VISIBLE);
				}
			}
		});
		radioAltro.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					SetupState.otherSim = true;
					dualSettings.setVisibility(View.GONE);
				}
			}
		});

		Button simBtn=v.findViewById(R.id.simBtn);
		simBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)fragment.getActivity()).showFragment(fragment, false);
			}

		});

		// Restores the stored choice each time the view is created. setChecked(true) fires that
		// button's listener, which writes the same otherSim value back, so exactly one of the two
		// blocks runs: with otherSim true, radioAltro is checked and the second test is false.
		if(SetupState.otherSim){
			radioQuesto.setChecked(false);
			dualSettings.setVisibility(View.GONE);
			radioAltro.setChecked(true);
		}
		if(!SetupState.otherSim){
			radioAltro.setChecked(false);
			radioQuesto.setChecked(true);
			dualSettings.setVisibility(View.VISIBLE);
		}

		return v;

    }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
}
