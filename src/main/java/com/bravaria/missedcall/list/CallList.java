/*
 * Shows the stored call records in a list, keeps licence and deprecation state in step with prefs,
 * and offers dialogs to renew, to update, or to delete every record. onCreate builds the adapter
 * over the shared calls list and starts the licence fetch. onStart rereads the state from prefs,
 * shows at most one pending dialog, reloads the rows and marks them read. refreshList pushes the
 * licence state into CallAdapter and refills the list; both the fetch callback and onStart call
 * it.
 */
package com.bravaria.missedcall.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.billing.BillingManager;
import com.bravaria.missedcall.billing.Licenza;
import com.bravaria.missedcall.db.AppDatabaseProvider;
import com.bravaria.missedcall.db.CallLog;
import com.bravaria.missedcall.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class CallList extends AppCompatActivity {

    private AlertDialog licenseDialog;
    /**
     * Used inside anonymous listeners, where this would refer to the listener itself.
     */
    private CallList activity = this;
    private ListView listView;
    private CallAdapter adapter;
    /**
     * The same list object is handed to CallAdapter, so it is cleared and refilled in place rather
     * than replaced, and the adapter sees every change.
     */
    private List<CallLog> calls;
    private g.a.a.a_2 prefs;
    /**
     * Set only in onCreate and consumed by the first dialog onStart shows, so each instance shows
     * at most one of the deprecated or licence-expired dialogs from onStart.
     */
    private boolean dialogPending;
    private boolean licensed;
    private long licensedUntil;
    private TextView emptyView;
    private boolean deprecated;
    private AlertDialog deprecatedDialog;

    /**
     * The adapter settings change before notifyDataSetChanged, so rebound rows use the new state.
     * With zero rows the list is hidden and listEmpty is shown; otherwise the reverse.
     */
    private void refreshList() {
        adapter.setLicense(licensed, licensedUntil);
        adapter.setDeprecated(deprecated);
        calls.clear();
        calls.addAll(AppDatabaseProvider.getDatabase(activity).callLogDao().getAll());
        listView.setVisibility(calls.size() == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(calls.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();

    }

    /**
     * Protected so CallAdapter can open it from a row click. It is kept in deprecatedDialog, which
     * onStart closes once the app is no longer deprecated.
     */
    protected void showDeprecatedDialog() {

        AlertDialog.Builder builder;

        // Lollipop and later get the Material light alert theme; older versions use the default
        // builder theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle(R.string.deprecated_alert_title);
        builder.setMessage(R.string.deprecated_alert_text);
        builder.setPositiveButton(R.string.deprecated_alert_button, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.missedcall"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }

        });

        //Do nothing on cancel
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }

        });

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        deprecatedDialog = builder.show();
    }

    /**
     * Called from onStart and from CallAdapter taps on expired rows. The dialog is kept in
     * licenseDialog so that the licence callback and onStart can close it once a licence is known.
     */
    protected void showLicenseExpiredDialog() {

        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle(R.string.license_expired_alert_title);
        builder.setMessage(R.string.license_expired_alert_text);
        builder.setPositiveButton(R.string.license_expired_alert_button, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, Licenza.class);
                startActivity(intent);
            }

        });

        //Do nothing on cancel
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }

        });

        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        licenseDialog = builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_missed_call);

        setContentView(R.layout.activity_call_list);

        prefs = new g.a.a.a_2(this);
        String user = prefs.b("user", "");

        //adapter
        calls = new ArrayList<>();
        // licensed and licensedUntil still hold their defaults, false and 0, at this point.
        // onStart and the fetch callback overwrite them and pass them in through refreshList;
        // before that the list is empty.
        adapter = new CallAdapter(this, this, R.layout.view_call_log, calls, licensed, licensedUntil, false);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.listEmpty);

        // Armed only here, so returning to this same instance through onStart does not repeat the
        // dialog, while a newly created instance shows it again.
        dialogPending = true;

        //show the notice about the data moved to the database once
        if (prefs.b("migrateToDb", false)){

            AlertDialog.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
            } else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setTitle(R.string.title_call_list);
            builder.setMessage(R.string.migrate_to_db_info);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }

            });

            builder.show();

            prefs.a("migrateToDb", false);
        }

        // BillingManager gets the user number read above. The callback body treats any delivered
        // value as an active licence.
        BillingManager manager = new BillingManager(CallList.this, user);
        manager.fetchLicenseUntil().a(new e.a.c.b_2<Long>() {
            @Override
            public void a(Long until) {
                // "licenseduntil" and "islicensed" are the same keys onStart reads back with
                // prefs.b.
                licensedUntil=until;
                licensed = true;
                prefs.a("licenseduntil", licensedUntil);
                prefs.a("islicensed", licensed);

                // Null until the license dialog has been opened.
                if (licenseDialog != null && licenseDialog.isShowing()) {
                    licenseDialog.dismiss();
                }
                // Rebinding the rows lets calls that were hidden as expired show their callers,
                // now that licensed is true.
                refreshList();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_call_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int id = item.getItemId();

        // android.R.id.home is the action-bar up arrow enabled in onCreate; R.id.home, checked
        // below, is the app's own menu item.
        if (id == android.R.id.home) {
            finish();
        }

        else if (id == R.id.home) {
            intent = new Intent(activity, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task and
            // finishes the activities above it, this one included.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        else if (id == R.id.nuke) {

            AlertDialog.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle(R.string.nuke_dialog_title);
            builder.setMessage(R.string.nuke_dialog_message);

            //nuke
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    //delete all call logs in database
                    AppDatabaseProvider.getDatabase(activity).callLogDao().deleteAll();
                    calls.clear();

                    //update adapter
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            });

            //Do nothing on cancel
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }

            });

            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reread on every start, so that values written by the licence callback or elsewhere are
        // picked up when the user returns.
        licensedUntil = prefs.b("licenseduntil", 0L);
        licensed = prefs.b("islicensed", false);
        deprecated = prefs.b("deprecated", false);

        // Deprecation takes priority: while deprecated, no licence dialog is considered; otherwise
        // any open deprecated dialog is closed first.
        if (deprecated){
            if (dialogPending){
                dialogPending = false;
                showDeprecatedDialog();
            }
        } else {
            if (deprecatedDialog != null && deprecatedDialog.isShowing()) {
                deprecatedDialog.dismiss();
            }
            if (!licensed) {
                if (dialogPending) {
                    dialogPending = false;
                    showLicenseExpiredDialog();
                }
            } else {
                // A licence found since the dialog opened closes it.
                if (licenseDialog != null && licenseDialog.isShowing()) {
                    licenseDialog.dismiss();
                }
            }
        }

        // Must run before markAllAsRead so the rows loaded now still carry their new markers; they
        // show as seen only on the next load.
        refreshList();

        //Update database
        AppDatabaseProvider.getDatabase(this).callLogDao().markAllAsRead();
    }
}
