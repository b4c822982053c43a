/*
 * Hosts the setup wizard: onCreate resets SetupState, reads the intent extras (type, additional,
 * number, allow_back), and builds a ViewPager whose page list depends on SetupState.wizardType.
 * Pages such as ConsentPage and AlarmScheduler move the wizard forward by calling showFragment
 * with themselves. That looks up their index and goes to the next page, or straight to
 * SummaryFragment when SetupState.skipStep is set. Back, the close item and the up button all lead
 * to showExitDialog, and scheduleExpiry arms a ten-minute timer that offers to restart the wizard.
 */
package com.bravaria.missedcall.setup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;
import com.bravaria.missedcall.billing.Licenza;

import java.util.ArrayList;

public class Setup extends AppCompatActivity {
    private ViewPager viewPager;
    private SetupPagerAdapter pagerAdapter;
    /**
     * Set by scheduleExpiry and cleared in onDestroy; the delayed expiry runnable checks it so no
     * dialog is shown once the activity is destroyed.
     */
    public boolean resumed = false;
    /**
     * True for wizard type 3 or when the allow_back extra is set. It picks the exit message and
     * shows the up arrow instead of the close menu.
     */
    private boolean backAllowed = false;
    private Setup activity = this;

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        // With an expired license no dialog is shown: Licenza is opened only when
        // SetupState.licensed is false, and the wizard finishes either way.
        if (SetupState.licenseExpired) {
            if (!SetupState.licensed)
                startActivity(new Intent(this, Licenza.class));
            this.finish();
        } else {
            AlertDialog.Builder dialog;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialog = new AlertDialog.Builder(this);
            }

            dialog.setTitle(R.string.exit_dialog_title);

            if (backAllowed)
                dialog.setMessage(R.string.exit_warning_dialog_message);
            else
                dialog.setMessage(R.string.exit_important_dialog_message);

            // The stay button has no action; pressing it just closes the dialog.
            dialog.setPositiveButton(R.string.stay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) { }
            });
            dialog.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            });

            dialog.setIconAttribute(android.R.attr.alertDialogIcon);
            dialog.show();
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread. The delay of 600000 ms is ten minutes.
     */
    public void scheduleExpiry() {
        resumed = true;

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resumed) return;

                final Intent intent = getIntent();
                // Reuses the launching intent, so the restart carries the same extras and opens
                // the wizard with the same type.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                AlertDialog.Builder dialog;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
                } else {
                    dialog = new AlertDialog.Builder(activity);
                }
                dialog.setTitle(R.string.time_expired_dialog_title);
                dialog.setMessage(R.string.time_expired_dialog_message);
                // Cancel and the button each relaunch the intent once, so no path out of the
                // dialog leaves the expired wizard running.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startActivity(intent);
                    }
                });
                dialog.setNegativeButton(R.string.start_over, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        startActivity(intent);
                    }
                });

                dialog.setIconAttribute(android.R.attr.alertDialogIcon);
                dialog.show();
            }
        }, 600000);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_missed_call);

        // A non-null bundle means the activity was recreated. onCreate stops here after
        // relaunching, so the pager and SetupState are never set up in this instance.
        if (savedInstanceState != null) {
            // Restart the wizard instead of restoring a saved state
            this.startActivity(getIntent());
            this.finish();
            return;
        }

        // The reset comes before the extras are read; otherwise the values just taken from the
        // intent would be wiped.
        SetupState.resetState();
        Bundle extras = getIntent().getExtras();

        // The intent must carry extras. A missing type reads as 0, which SetupPagerAdapter rejects
        // with a RuntimeException.
        SetupState.wizardType = extras.getInt("type");
        SetupState.additional = extras.getBoolean("additional", false);
        // SetupState.numberHash is set only when the extra exists. resetState does not clear it.
        String number = extras.getString("number");
        if (number != null) {
            SetupState.existingNumber = true;
            SetupState.numberHash = number;
        }

        backAllowed = (SetupState.wizardType == 3
                || extras.getBoolean("allow_back", false));

        if (backAllowed) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.activity_setup);

        // The adapter is built after wizardType is set because its constructor chooses the page
        // list from it.
        pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!backAllowed)
            getMenuInflater().inflate(R.menu.menu_setup, menu);
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        resumed = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the close item and the up arrow open the exit dialog, and the event is still passed
        // to super.
        if (id == R.id.action_close || id == android.R.id.home) {
            showExitDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages call this with themselves to move one page forward; for example, in wizard type 2,
     * LicenseFragment at index 3 leads to AlarmScheduler at 4.
     */
    public void showFragment(Fragment fragment, boolean skipAllowed) {
        showFragmentAt(fragment, 1, skipAllowed);
    }

    private void showFragmentAt(Fragment fragment, int increment, boolean skipAllowed) {
        Class<? extends Fragment> fragmentClass = fragment.getClass();

        // indexOf gives -1 for a class not in the list, so with the usual increment of 1 the pager
        // goes to page 0.
        int pageNumber = pagerAdapter.indexOfPage(fragmentClass);
        // skipStep overrides the step unless the caller passes skipAllowed true, sending the pager
        // to SummaryFragment instead.
        if (SetupState.skipStep && !skipAllowed) {
            // Skip fragment
            pageNumber = pagerAdapter.indexOfPage(SummaryFragment.class);
        } else {
            pageNumber += increment;
        }

        viewPager.setCurrentItem(pageNumber);
    }

    public void showPage(Class<? extends Fragment> pageClass) {
        int pageNumber = pagerAdapter.indexOfPage(pageClass);
        viewPager.setCurrentItem(pageNumber);
    }

    /**
     * Page order per wizard type: type 1 has nine pages starting at IntroFragment, type 2 has six
     * starting at ReturnFragment, and type 3 has five starting at SimFragment. Every list ends
     * with SummaryFragment.
     */
    public class SetupPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private ArrayList<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();

        public SetupPagerAdapter(FragmentManager fm) {
            super(fm);

            switch (SetupState.wizardType) {
                case 1:
                    fragmentClasses.add(IntroFragment.class);
                    fragmentClasses.add(PermissionsFragment.class);
                    fragmentClasses.add(ConsentPage.class);
                    fragmentClasses.add(NumeroFragment.class);
                    fragmentClasses.add(CallForwardingFragment.class);
                    fragmentClasses.add(VerificationFragment.class);
                    fragmentClasses.add(LicenseFragment.class);
                    fragmentClasses.add(AlarmScheduler.class);
                    fragmentClasses.add(SummaryFragment.class);
                    break;

                case 2:
                    fragmentClasses.add(ReturnFragment.class);
                    fragmentClasses.add(PermissionsFragment.class);
                    fragmentClasses.add(TokenFragment.class);
                    fragmentClasses.add(LicenseFragment.class);
                    fragmentClasses.add(AlarmScheduler.class);
                    fragmentClasses.add(SummaryFragment.class);
                    break;

                case 3:
                    fragmentClasses.add(SimFragment.class);
                    fragmentClasses.add(NumeroFragment.class);
                    fragmentClasses.add(CallForwardingFragment.class);
                    fragmentClasses.add(VerificationFragment.class);
                    fragmentClasses.add(SummaryFragment.class);
                    break;


                default:
                    // Any other type, including the 0 left by resetState, stops construction.
                    throw new RuntimeException("invalid wizard type");
            }
        }

        public int indexOfPage(Class<? extends Fragment> pageClass) {
            return fragmentClasses.indexOf(pageClass);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            try {
                // Each page class needs a public no-argument constructor. If instantiation fails,
                // the stack trace is printed and null is returned.
                fragment = fragmentClasses.get(position).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show n total pages.
            return fragmentClasses.size();
        }

    }
}
