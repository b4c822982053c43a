/*
 * Entry screen that either sends the user to another screen or shows the service status. onCreate
 * sends an unfinished install to Setup, sends a launcher start that follows an earlier
 * notification straight to CallList, and otherwise builds the status layout and its buttons; each
 * of the sending branches finishes this activity. onStart rereads the setup, device, user, licence
 * and notification state and picks one of four views: disabled, licence expired, waiting for a
 * first notification, or active with the last notification time. It also binds the main number row
 * through PhoneAdapter.bindRow and fills the additional numbers from a ";"-separated value.
 */
package com.bravaria.missedcall.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.squareup.phrase.Phrase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravaria.missedcall.Blacklist;
import com.bravaria.missedcall.Disinstalla;
import com.bravaria.missedcall.R;
import com.bravaria.missedcall.billing.Licenza;
import com.bravaria.missedcall.list.CallList;
import com.bravaria.missedcall.prefs.DeviceStore;
import com.bravaria.missedcall.settings.Settings;
import com.bravaria.missedcall.setup.Setup;
import com.bravaria.missedcall.setup2.ListViews;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    private g.a.a.a_2 prefs;
    private DeviceStore deviceStore;
    /**
     * Outer reference for the anonymous click listeners.
     */
    private MainActivity activity;

    private boolean setupDone;
    private boolean licensed;
    private String userNumber;
    /**
     * Backing list of PhoneAdapter; onStart clears and refills it.
     */
    private ArrayList additionalNumbers;

    private TextView serviceOkView;
    private TextView serviceWaitView;
    private TextView serviceExpiredView;
    private TextView additionalsHint;
    private TextView titleView;
    private TextView partialTitleView;

    private PhoneAdapter additionalsAdapter;
    private ListView additionalsList;
    private View simView;
    private Button licenseButton;

    static {
        // Runs once when the class loads, before any instance exists, so that vector drawables
        // from resources can be used in compat views on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;

        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_missed_call);

        c.b.b.c_2.a(this);
        FirebaseInstanceId.k().c();
        FirebaseMessaging.a().a("all");

        prefs = new g.a.a.a_2(this);
        deviceStore = new DeviceStore(this);

        setupDone = prefs.b("setup", false);
        boolean deviceOk = deviceStore.b("device", false);
        userNumber = prefs.b("user", "");
        licensed = prefs.b("islicensed", false);

        // Either flag missing sends the user to Setup. Example: setup done but device not
        // confirmed gives type 2 with the stored user number; setup not done gives type 1 with no
        // number.
        if ( !deviceOk || !setupDone) {
            //sembra il primo avvio: vai al setup
            Intent setup = new Intent(this, Setup.class);
            Bundle p = new Bundle();
            if(!setupDone) {
                //primo accesso
                p.putInt("type", 1);
            } else {
                //setup già fatto, ma non completo
                p.putInt("type", 2);
                p.putString("number", userNumber);
            }
            setup.putExtras(p);
            startActivity(setup);
            // Finishing inside onCreate makes Android skip onStart, so onStart never touches the
            // view fields this branch leaves unset.
            finish();

        } else {

            // Only a launcher start is redirected; an intent with no action or any other action,
            // such as the one from CallList's home item, falls through to the status layout.
            if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
                //se hai ricevuto almeno una notifica, salta la schermata del servizio attivo
                long last = prefs.b("lastnot", 0L);
                // A lastnot value above 0 means a notification time was recorded; 0 keeps the
                // status screen.
                if (last > 0) {
                    Intent list = new Intent(this, CallList.class);
                    startActivity(list);
                    finish();
                    // The return skips setContentView, and with finish already called, onStart
                    // does not run either.
                    return;
                }
            }

            //Layout
            setContentView(R.layout.activity_main);
            serviceOkView = (TextView) findViewById(R.id.mainSrvOk);
            serviceWaitView = (TextView) findViewById(R.id.mainSrvWait);
            serviceExpiredView = (TextView) findViewById(R.id.mainSrvExpired);
            additionalsHint = (TextView) findViewById(R.id.additionalsAtLeast);
            simView = findViewById(R.id.mainSim);
            partialTitleView = (TextView) findViewById(R.id.mainTitlePartiallyDisabled);
            titleView = (TextView) findViewById(R.id.mainTitle);

            TextView link = (TextView) findViewById(R.id.mainLink);
            link.setMovementMethod(LinkMovementMethod.getInstance());

            //Additional numbers
            additionalNumbers = new ArrayList<>();
            additionalsAdapter = new PhoneAdapter(this, R.layout.view_phone, additionalNumbers);
            additionalsList = (ListView) findViewById(R.id.additionals);
            additionalsList.setAdapter(additionalsAdapter);
            ListViews.setHeightToContent(additionalsList);

            //onclick listeners
            findViewById(R.id.setupBtn).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Setup.class);
                    Bundle b = new Bundle();
                    b.putInt("type", 1);
                    // The number is passed only once setup is done, so a first run opens Setup
                    // without one.
                    if (setupDone) {
                        b.putString("number", userNumber);
                    }
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            findViewById(R.id.addNumber).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Setup.class);
                    Bundle b = new Bundle();
                    // Type 3 with additional true and no number opens Setup for a new extra
                    // number; PhoneAdapter's restore button uses type 3 with a number.
                    b.putInt("type", 3);
                    b.putBoolean("additional", true);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            licenseButton = (Button) findViewById(R.id.licenseBtn);
            licenseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Licenza.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.disinstalla) {
            startActivity(new Intent(this, Disinstalla.class));
        } else if (id == R.id.licenza) {
            startActivity(new Intent(this, Licenza.class));
        } else if (id == R.id.condividi) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_missed_call));
            String body = getString(R.string.share_message)+"\n\n";
            body += "https://play.google.com/store/apps/details?id=com.example.missedcall";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_on)));

        } else if (id == R.id.valuta) {

            AlertDialog.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle(R.string.rate_dialog_title);
            builder.setMessage(R.string.rate_dialog_message);

            //rate the app
            builder.setPositiveButton(R.string.rate_dialog_button, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.example.missedcall"));
                    startActivity(viewIntent);
                }

            });

            builder.show();

        } else if (id == R.id.blacklist) {
            Intent intent = new Intent(this, Blacklist.class);
            startActivity(intent);
        } else if (id == R.id.settings) {
            Intent intent = new Intent(this, Settings.class);
            startActivity(intent);
        } else if (id == R.id.call_list) {
            Intent intent = new Intent(this, CallList.class);
            // REORDER_TO_FRONT brings an existing CallList instance forward instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart (){
        super.onStart();

        //update status
        setupDone = prefs.b("setup", false);
        boolean deviceOk = deviceStore.b("device", false);
        userNumber =  prefs.b("user", "");
        licensed = prefs.b("islicensed", false);


        // Both flags must hold; otherwise only the disabled title is switched on, and the status
        // views keep whatever state they had.
        if (setupDone && deviceOk) {
            //show service enabled
            findViewById(R.id.servizioAbilitato).setVisibility(View.VISIBLE);
            findViewById(R.id.mainTitleDisabled).setVisibility(View.GONE);

            long last = prefs.b("lastnot", 0L);

            //update view and status
            if(!licensed) {
                serviceWaitView.setVisibility(View.GONE);
                serviceOkView.setVisibility(View.GONE);
                partialTitleView.setVisibility(View.VISIBLE);
                serviceExpiredView.setVisibility(View.VISIBLE);
                licenseButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            } else {
                //mostra il tempo dell'ultima notifica
                if(last>0) {
                    serviceWaitView.setVisibility(View.GONE);
                    serviceOkView.setVisibility(View.VISIBLE);
                    partialTitleView.setVisibility(View.GONE);
                    serviceExpiredView.setVisibility(View.GONE);
                    licenseButton.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);

                    Date lastDate = new Date(last);
                    // Short date and time; Phrase fills the lastnot placeholder of the description
                    // string with it.
                    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                    serviceOkView.setText(Phrase.from(this, R.string.service_enabled_description)
                            .put("lastnot", dateFormat.format(lastDate))
                            .format());
                } else {
                    serviceOkView.setVisibility(View.GONE);
                    serviceWaitView.setVisibility(View.VISIBLE);
                    partialTitleView.setVisibility(View.GONE);
                    serviceExpiredView.setVisibility(View.GONE);
                    licenseButton.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }

            //main SIM
            additionalsAdapter.bindRow(simView, false, userNumber);

            //Additional numbers
            additionalNumbers.clear();
            String add = prefs.b("additionals", "");
            // The empty check matters: "".split(";") yields one empty string, which would add a
            // blank row. Example: "111;222" gives two rows, "111" and "222".
            if(!add.isEmpty()){
                additionalsHint.setVisibility(View.VISIBLE);
                String [] numbers = add.split(";");
                Collections.addAll(additionalNumbers, numbers);
            } else {
                additionalsHint.setVisibility(View.GONE);
            }
            additionalsAdapter.notifyDataSetChanged();
            // Run again after the rows change, as in onCreate.
            ListViews.setHeightToContent(additionalsList);


        } else {
            //show service disabled
            findViewById(R.id.servizioAbilitato).setVisibility(View.GONE);
            findViewById(R.id.mainTitleDisabled).setVisibility(View.VISIBLE);

        }
    }
}
