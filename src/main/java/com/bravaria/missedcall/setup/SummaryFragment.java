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

/**
 * Last page of the setup wizard. It lists the steps still missing for the current wizard type and,
 * once all of them are done, saves the collected setup a single time.
 */
public class SummaryFragment extends Fragment {

	private boolean setupSaved=false;

	public SummaryFragment() {
		// Required empty public constructor
	}
	
	/**
	 * Recomputes which step rows are shown and whether setup counts as complete. The required
	 * steps depend on SetupState.wizardType, which must be 1, 2 or 3; any other value throws.
	 */
	private void refreshSummary(){

		View root=this.F();
		
		// Nothing is updated or saved while this.F() returns null.
		if(root==null) return;
		
		boolean incompletoApp=true;
		
		switch(SetupState.wizardType) {
			case 1:
				//nuovo
				if(SetupState.consentDone && SetupState.permissionsDone && SetupState.numberDone && (SetupState.forwardingDone || SetupState.forwardingAltDone) && SetupState.verificationDone && SetupState.autostartDone) incompletoApp=false;
				break;
			case 2:
				//riattivazione
				if(SetupState.permissionsDone && SetupState.reactivationDone && SetupState.autostartDone) incompletoApp=false;
				break;
			case 3:
				if(SetupState.numberDone && (SetupState.forwardingDone || SetupState.forwardingAltDone) && SetupState.verificationDone) incompletoApp=false;
				break;
			default:
				throw new RuntimeException("invalid wizard type");
		}
		
		// A row is hidden when its step is not part of this wizard type or is already done. Rows
		// are only ever set to GONE here, never shown again.
		if(SetupState.wizardType!=1 || SetupState.consentDone) this.F().findViewById(R.id.riepConenso).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==3) || SetupState.numberDone) this.F().findViewById(R.id.riepNumero).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==3) || SetupState.forwardingDone || SetupState.forwardingAltDone) this.F().findViewById(R.id.riepTrasferimento).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==3) || SetupState.verificationDone) this.F().findViewById(R.id.riepVerifica).setVisibility(View.GONE);
		if(SetupState.wizardType!=2 || SetupState.reactivationDone) this.F().findViewById(R.id.riepRiattivazione).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==2) || SetupState.permissionsDone) this.F().findViewById(R.id.riepPermessi).setVisibility(View.GONE);
		if(!(SetupState.wizardType==1 || SetupState.wizardType==2) || SetupState.autostartDone) this.F().findViewById(R.id.riepAutostart).setVisibility(View.GONE);
		
		// Both containers start out GONE in onCreateView, so one of them is always made visible
		// here.
		if(incompletoApp){
			//non completato tutto
			this.F().findViewById(R.id.riepContIncompl).setVisibility(View.VISIBLE);
			this.F().findViewById(R.id.riepContCompl).setVisibility(View.GONE);
		}
		else{
			//completo
			SetupState.setupComplete=true;
			this.F().findViewById(R.id.riepContIncompl).setVisibility(View.GONE);
			this.F().findViewById(R.id.riepContCompl).setVisibility(View.VISIBLE);
			// setupSaved stops later refreshes from writing the preferences again.
			if(!setupSaved) saveSetup();
		}

	}
	
	/**
	 * Persists what the wizard collected. Type 1 writes every group, type 2 writes the license and
	 * device state, and type 3 writes only the number data.
	 */
	private void saveSetup(){
		a_2 prefs=new a_2(this.f());

		if(SetupState.wizardType==1) {
			prefs.a("setup", true);
			prefs.a("user", SetupState.user);
		}
		
		if(SetupState.wizardType==1 || SetupState.wizardType==3) {
			String ext="";
			
			// An additional number stores its values under suffixed keys, while the main number
			// uses the bare keys. For example, id "2" gives "prefisso+2" and "phone+2".
			if(SetupState.isAdditional) ext="+"+SetupState.additionalId;
			prefs.a("prefisso"+ext, SetupState.prefix);
			prefs.a("phone"+ext, SetupState.phone);
			if(SetupState.isAdditional){
				// "additionals" holds the ids as a ';'-terminated list, for example "2;5;".
				String add=prefs.b("additionals", "");
				if (!add.contains(SetupState.additionalId)) {
					add += SetupState.additionalId + ";";
					prefs.a("additionals", add );
				}
			}
			if(!SetupState.labelSet){
				int len=SetupState.phone.length();
				// The default label keeps the first three and last two characters. For example,
				// "3331234567" (len 10) becomes "333" + "*" + "67".
				prefs.a("label"+ext, SetupState.phone.substring(0, 3)+"*"+SetupState.phone.substring(len-2, len));
			}
		}
		
		// Types 1 and 2 also cancel the notification with id 12.
		if(SetupState.wizardType==1 || SetupState.wizardType==2) {
			prefs.a("licenseduntil", SetupState.licensedUntil);
			prefs.a("islicensed", SetupState.licensed);

			DeviceStore deviceStore=new DeviceStore(this.f());
			deviceStore.put("device", true);
			
			NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this.f());
			notificationManager.cancel(12);
		}
		
		this.setupSaved=true;
	}

	@Override
	public void R() {
		super.R();
	}
	@Override
	public void T() {
		super.T();
		refreshSummary();
	}

	@Override
	public void c(Bundle savedInstanceState) {
		super.c(savedInstanceState);
		k();
	}
	@Override
	public void i(boolean visible) {
		super.i(visible);
		
		if(visible) SetupState.summaryVisited=true;
		
		refreshSummary();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		final View v=inflater.inflate(R.layout.fragment_riepilogo, (ViewPager) container, false);

		v.findViewById(R.id.riepContCompl).setVisibility(View.GONE);
		v.findViewById(R.id.riepContIncompl).setVisibility(View.GONE);

		v.findViewById(R.id.riepPermessi).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.f()).showPage(PermissionsFragment.class);
			}
		});
		v.findViewById(R.id.riepConenso).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.f()).showPage(ConsentPage.class);
			}
		});
		v.findViewById(R.id.riepNumero).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.f()).showPage(NumeroFragment.class);
			}
		});
		v.findViewById(R.id.riepRiattivazione).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.f()).showPage(TokenFragment.class);
			}
		});
		v.findViewById(R.id.riepTrasferimento).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.f()).showPage(CallForwardingFragment.class);
			}
		});
		v.findViewById(R.id.riepVerifica).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.f()).showPage(VerificationFragment.class);
			}
		});
		v.findViewById(R.id.riepAutostart).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)SummaryFragment.this.f()).showPage(AlarmScheduler.class);
			}
		});

		v.findViewById(R.id.esci).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				// An unlicensed user who completed setup is sent to Licenza first. The wizard
				// activity finishes in every case.
				if(!SetupState.licensed && SetupState.setupComplete){
					Intent i=new Intent(SummaryFragment.this.m(), Licenza.class);
					SummaryFragment.this.startActivity(i);
				}
				SummaryFragment.this.f().finish();
			}
		});

		v.findViewById(R.id.riepCondividi).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent share=new Intent("android.intent.action.SEND");
				share.setType("text/plain");
				share.putExtra("android.intent.extra.SUBJECT", SummaryFragment.this.a(R.string.title_missed_call));
				String text= SummaryFragment.this.a(R.string.share_message)+"\n\n";
				text += "https://play.google.com/store/apps/details?id=com.example.missedcall";
				share.putExtra("android.intent.extra.TEXT", text);
				// Request code 10 is handled in onActivityResult, which closes the wizard the same
				// way as the exit button once the chooser returns.
				SummaryFragment.this.startActivityForResult(Intent.createChooser(share, SummaryFragment.this.a(R.string.share_on)),10);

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
		switch(requestCode){
			case 10:
				if(!SetupState.licensed && SetupState.setupComplete){
					Intent i=new Intent(this.m(), Licenza.class);
					this.startActivity(i);
				}
				this.f().finish();
				return;
		}
	}
}
