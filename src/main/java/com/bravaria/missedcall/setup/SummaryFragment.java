/*
 * Builds the wizard's summary page from the static SetupState flags. refreshSummary decides, per
 * wizard type, whether every step that type needs is done. It hides the row of each step that is
 * done or not part of that type, and shows either the complete or the incomplete panel. The first
 * time this instance sees a complete state, it hands the results to saveSetup. It runs from
 * onResume and from setUserVisibleHint, so the page is re-evaluated on every resume and every
 * visibility change. Remaining rows link back to the pages that finish their steps, and the exit
 * and share buttons may open the license activity before the wizard activity finishes.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.billing.Licenza;
import com.bravaria.missedcall.prefs.DeviceStore;

import g.a.a.a_2;

public class SummaryFragment extends Fragment {

	/**
	 * Set by saveSetup so results are passed on at most once per fragment instance, even though
	 * refreshSummary runs on every resume and every visibility change.
	 */
	private boolean setupSaved=false;

	public SummaryFragment() {
		// Required empty public constructor
	}
	
	private void refreshSummary(){

		View root=this.getView();
		
		// Nothing is updated or saved while this.getView() returns null.
		if(root==null) return;
		
		// Starts as incomplete; only the matching case below can clear it. Type 3, for example,
		// needs registered, verified and at least one of offlineActive or busyActive, and ignores
		// consent, permissions and autostart.
		boolean incompletoApp=true;
		
		switch(SetupState.wizardType) {
			case 1:
				//nuovo
				if(SetupState.consentGiven && SetupState.permissionsGranted && SetupState.registered && (SetupState.offlineActive || SetupState.busyActive) && SetupState.verified && SetupState.autostartDone) incompletoApp=false;
				break;
			case 2:
				//riattivazione
				if(SetupState.permissionsGranted && SetupState.reactivationDone && SetupState.autostartDone) incompletoApp=false;
				break;
			case 3:
				if(SetupState.registered && (SetupState.offlineActive || SetupState.busyActive) && SetupState.verified) incompletoApp=false;
				break;
			default:
				// Any wizardType other than 1, 2 or 3 fails here, before any row is touched.
				throw new RuntimeException("invalid wizard type");
		}
		
		// Each row is hidden when its step is outside the current wizard type or already done.
		// Rows are only ever hidden here, never shown, so a row hidden once stays hidden for the
		// life of this view.
		if(SetupState.wizardType!=1 || SetupState.consentGiven) this.getView().findViewById(R.id.riepConenso).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==3) || SetupState.registered) this.getView().findViewById(R.id.riepNumero).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==3) || SetupState.offlineActive || SetupState.busyActive) this.getView().findViewById(R.id.riepTrasferimento).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==3) || SetupState.verified) this.getView().findViewById(R.id.riepVerifica).setVisibility(View.GONE);
		if(SetupState.wizardType!=2 || SetupState.reactivationDone) this.getView().findViewById(R.id.riepRiattivazione).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==2) || SetupState.permissionsGranted) this.getView().findViewById(R.id.riepPermessi).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==2) || SetupState.autostartDone) this.getView().findViewById(R.id.riepAutostart).setVisibility(View.GONE);
		
		// Both panels are hidden in onCreateView, so neither one appears until the first refresh
		// that finds a view.
		if(incompletoApp){
			//non completato tutto
			this.getView().findViewById(R.id.riepContIncompl).setVisibility(View.VISIBLE);
			this.getView().findViewById(R.id.riepContCompl).setVisibility(View.GONE);
		}
		else{
			//completo
			SetupState.setupComplete=true;
			this.getView().findViewById(R.id.riepContIncompl).setVisibility(View.GONE);
			this.getView().findViewById(R.id.riepContCompl).setVisibility(View.VISIBLE);
			if(!setupSaved) saveSetup();
		}

	}
	
	/**
	 * Passes values to prefs.a under keys chosen by wizard type: type 1 adds setup and user, types
	 * 1 and 3 add the number data, and types 1 and 2 add the license values, call deviceStore.a
	 * and cancel notification id 12.
	 */
	private void saveSetup(){
		a_2 prefs=new a_2(this.getActivity());

		if(SetupState.wizardType==1) {
			prefs.a("setup", true);
			prefs.a("user", SetupState.user);
		}
		
		if(SetupState.wizardType==1 || SetupState.wizardType==3) {
			String ext="";
			
			// For an additional number each key gets a suffix of + and the number hash, so every
			// number keeps its own prefisso, phone and label entries; the primary number uses the
			// bare keys.
			if(SetupState.additional) ext="+"+SetupState.numberHash;
			prefs.a("prefisso"+ext, SetupState.prefix);
			prefs.a("phone"+ext, SetupState.phone);
			if(SetupState.additional){
				// The additionals string holds hashes, each followed by a semicolon; a hash is
				// appended only when the string does not already contain it, so saving the same
				// number twice adds nothing.
				String add=prefs.b("additionals", "");
				if (!add.contains(SetupState.numberHash)) {
					add += SetupState.numberHash + ";";
					prefs.a("additionals", add );
				}
			}
			if(!SetupState.existingNumber){
				// The label keeps the first three and the last two characters with a star between
				// them: phone 1234567890 gives 123*90. Only a number that is not an existing one
				// gets a label.
				int len=SetupState.phone.length();
				prefs.a("label"+ext, SetupState.phone.substring(0, 3)+"*"+SetupState.phone.substring(len-2, len));
			}
		}
		
		if(SetupState.wizardType==1 || SetupState.wizardType==2) {
			prefs.a("licenseduntil", SetupState.licensedUntil);
			prefs.a("islicensed", SetupState.licensed);

			DeviceStore deviceStore=new DeviceStore(this.getActivity());
			deviceStore.a("device", true);
			
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.getActivity());
			notificationManager.cancel(12);
		}
		
		this.setupSaved=true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onResume() {
		super.onResume();
		refreshSummary();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		
		// The refresh runs whether or not the page became visible; only the visible case marks
		// summaryVisited.
		if(visible) SetupState.summaryVisited=true;
		
		refreshSummary();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View v=inflater.inflate(R.layout.fragment_riepilogo, (ViewPager) container, false);

		// Both panels start hidden; refreshSummary reveals exactly one of them once it runs with
		// this view.
		v.findViewById(R.id.riepContCompl).setVisibility(View.GONE);
		v.findViewById(R.id.riepContIncompl).setVisibility(View.GONE);

		// Each step row opens, through Setup.showPage, the wizard page that completes that step.
		v.findViewById(R.id.riepPermessi).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.getActivity()).showPage(PermissionsFragment.class);
			}
		});
		v.findViewById(R.id.riepConenso).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.getActivity()).showPage(ConsentPage.class);
			}
		});
		v.findViewById(R.id.riepNumero).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.getActivity()).showPage(NumeroFragment.class);
			}
		});
		v.findViewById(R.id.riepRiattivazione).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.getActivity()).showPage(TokenFragment.class);
			}
		});
		v.findViewById(R.id.riepTrasferimento).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.getActivity()).showPage(CallForwardingFragment.class);
			}
		});
		v.findViewById(R.id.riepVerifica).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.getActivity()).showPage(VerificationFragment.class);
			}
		});
		v.findViewById(R.id.riepAutostart).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.getActivity()).showPage(AlarmScheduler.class);
			}
		});

		v.findViewById(R.id.esci).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// The license page opens only when setup is complete and no license is held; the
				// wizard activity finishes in every case.
				if(!SetupState.licensed && SetupState.setupComplete){
					Intent i=new Intent(SummaryFragment.this.getContext(), Licenza.class);
					SummaryFragment.this.startActivity(i);
				}
				SummaryFragment.this.getActivity().finish();
			}
		});

		v.findViewById(R.id.riepCondividi).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// Sends plain text through the system chooser; its result comes back to
				// onActivityResult under request code 10, which then exits the same way the esci
				// button does.
				Intent share=new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, SummaryFragment.this.getString(R.string.title_missed_call));
				String text= SummaryFragment.this.getString(R.string.share_message)+"\n\n";
				text += "https://play.google.com/store/apps/details?id=com.example.missedcall";
				share.putExtra(Intent.EXTRA_TEXT, text);
				SummaryFragment.this.startActivityForResult(Intent.createChooser(share, SummaryFragment.this.getString(R.string.share_on)),10);

				return;
			}
		});

		return v;

    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 is handled, and its result code is ignored, so the wizard closes
		// whether or not the user actually shared.
		switch(requestCode){
			case 10:
				if(!SetupState.licensed && SetupState.setupComplete){
					Intent i=new Intent(this.getContext(), Licenza.class);
					this.startActivity(i);
				}
				this.getActivity().finish();
				return;
		}
	}
}
