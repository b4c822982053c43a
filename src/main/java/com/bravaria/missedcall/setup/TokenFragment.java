/*
 * Runs the reactivation step. A tap on tokenBtn checks for a network, gets an instance token
 * through TokenRegistrar, and on a background thread posts it as JSON, together with the user and
 * secret taken from prefs, to a web endpoint. A 200 response marks reactivationDone in SetupState,
 * sets its license fields and advances the wizard. Any other status shows a dialog that restarts
 * Setup as a type 1 wizard for the same user, while an I/O or JSON error re-enables the button so
 * the user can retry. The button stays disabled while a request is in flight and after a success.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import e.a.c.b_2;
import e.a.c.c_2;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.prefs.DeviceStore;
import com.bravaria.missedcall.services.TokenRegistrar;

import g.a.a.a_2;

public class TokenFragment extends Fragment {

	private TokenFragment fragment=this;
	/**
	 * Kept as a field so the thread and the callback code can re-enable it after a failure.
	 */
	private Button tokenButton;

	public TokenFragment() {
		// Required empty public constructor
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

		final View v=inflater.inflate(R.layout.fragment_token, (ViewPager) container, false);

		final Context context=this.getActivity();
		final a_2 prefs=new a_2(context);
		final DeviceStore device=new DeviceStore(context);
		// secret and user are captured once, when the view is created, and reused for every
		// attempt made from this view.
		final String secret=prefs.b("secret", "");
		final String user=prefs.b("user", "");

		tokenButton=v.findViewById(R.id.tokenBtn);
		// A finished reactivation leaves the button disabled when the page is rebuilt, so the
		// token is not posted a second time.
		tokenButton.setEnabled(!SetupState.reactivationDone);

		final ProgressBar progressBar=v.findViewById(R.id.tokenProgress);

		tokenButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {

				// Only an active network that is connected or connecting counts; a null
				// ConnectivityManager or no active network ends with the no_internet toast before
				// anything is sent.
				boolean internetOk=false;

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
					if (activeNetwork != null) {
						if (activeNetwork.isConnectedOrConnecting()) {
							//connected
							internetOk = true;
						}
					}
				}

				if (!internetOk) {
					Toast.makeText(context, R.string.no_internet,Toast.LENGTH_LONG).show();
					return;
				}

				progressBar.setVisibility(View.VISIBLE);

				// Disabled before the request so repeated taps cannot start requests in parallel;
				// the error paths turn it back on.
				tokenButton.setEnabled(false);

				// The object returned by fetchInstanceToken takes two handlers: the first receives
				// the token string, the second a Throwable.
				new TokenRegistrar(context).fetchInstanceToken().a(new b_2<String>() {
					@Override
					public void a(final String token) {
						// The HTTP exchange runs on its own thread because Android does not allow
						// network access on the main thread; every UI change goes back through
						// runOnUiThread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									URL url = new URL("https://token-api.example/missedcallapp/token/");
									HttpURLConnection conn = (HttpURLConnection) url.openConnection();
									conn.setRequestMethod("POST");
									conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
									conn.setRequestProperty("Accept", "application/json");

									conn.setDoOutput(true);
									conn.setDoInput(true);

									JSONObject jsonParam = new JSONObject();
									jsonParam.put("user", user);
									jsonParam.put("secret", secret);
									jsonParam.put("token", token);

									DataOutputStream os = new DataOutputStream(conn.getOutputStream());

									os.writeBytes(jsonParam.toString());
									os.flush();
									os.close();

									//we need to get the status to declare any errors.
									int status = conn.getResponseCode();

									conn.disconnect();

									// Only status 200 counts as success; any other code, 404 or
									// 500 for example, goes to the TokenException branch, which
									// restarts the wizard instead of offering a retry.
									if(status!=200)
										throw new TokenException();

									fragment.getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											device.a("tokensync",false);
											// continue to next screen
											SetupState.reactivationDone=true;
											// The license already held is kept for the license page and the summary.
											SetupState.licensed=prefs.b("islicensed", false);
											SetupState.licensedUntil=prefs.b("licenseduntil", 0L);
											progressBar.setVisibility(View.GONE);
											//next step
											((Setup)fragment.getActivity()).showFragment(fragment, false);
										}
									});
								} catch (final TokenException tokenException) {
									// Nothing is posted once the page has left its activity.
									if(fragment.getActivity()!=null)
									fragment.getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The setup key is given false and additionals an
											// empty string before the restart dialog is built.
											prefs.a("setup",false);
											prefs.a("additionals","");

											FragmentActivity activity=fragment.getActivity();
											//toast possibile: le notifiche non funzioneranno. ricominciare la procedura
											final Intent intent= new Intent(activity,Setup.class);
											Bundle bundle=new Bundle();
											bundle.putInt("type",1);
											bundle.putString("number",user);
											intent.putExtras(bundle);
											// FLAG_ACTIVITY_CLEAR_TOP closes any activities above
											// an existing Setup in the task, so the restarted
											// wizard is not stacked on top of the current one.
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

											AlertDialog.Builder builder;
											// From Lollipop on the Material light alert theme is
											// used; older versions fall back to the default dialog
											// theme.
											if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
												builder = new AlertDialog.Builder(activity,android.R.style.Theme_Material_Light_Dialog_Alert);
											} else {
												builder = new AlertDialog.Builder(activity);
											}
											builder.setTitle(R.string.reactivate_failed_dialog_title);
											builder.setMessage(R.string.reactivate_failed_dialog_message);

											// The wizard restarts once however the dialog is
											// closed: by cancelling it or pressing its button.
											builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialogInterface) {
													TokenFragment.this.startActivity(intent);
												}
											});
											builder.setNegativeButton(R.string.reactivate_failed_dialog_button, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													TokenFragment.this.startActivity(intent);
												}
											});

											builder.setIconAttribute(android.R.attr.alertDialogIcon);

											builder.show();
										}
									});

								} catch (Exception e){
									// Internet error or url broken?
									if(fragment.getActivity()!=null) {

										// Covers I/O and JSON failures. The button and progress
										// bar are reset so the user can retry, and nothing is
										// posted while fragment.getActivity() returns null.
										fragment.getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												//complain and reset everything
												Toast.makeText(fragment.getActivity(), R.string.no_internet,Toast.LENGTH_LONG).show();
												tokenButton.setEnabled(true);
												progressBar.setVisibility(View.GONE);
											}
										});
									}
								}
							}
						}).start();
					}
				}).a(new c_2<Throwable,Void>() {
					@Override
					public Void a(Throwable e) {
						// When a Throwable is delivered, the button is re-enabled so the user can
						// try again, and the OK button only dismisses the dialog; the returned
						// value is always null.
						progressBar.setVisibility(View.GONE);
						tokenButton.setEnabled(true);
						AlertDialog.Builder builder;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							builder = new AlertDialog.Builder(fragment.getActivity(),android.R.style.Theme_Material_Light_Dialog_Alert);
						} else {
							builder = new AlertDialog.Builder(fragment.getActivity());
						}
						builder.setTitle(R.string.conn_failed_dialog_title);
						builder.setMessage(R.string.conn_failed_dialog_message);

						builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.setIconAttribute(android.R.attr.alertDialogIcon);

						builder.show();
						return null;
					}
				});

				return;
			}
		});

		return v;

    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	/**
	 * Marks a non-200 response, so that the restart path stays separate from the retry path of
	 * other exceptions; its catch clause must come before the one for Exception, since javac
	 * rejects a subclass caught after its superclass.
	 */
	private class TokenException extends Exception {

	}
}
