/*
 * Setup wizard page with one button that opens the device maker's autostart settings screen, if
 * one is listed for this manufacturer. The button then marks the shared SetupState.autostartDone
 * flag and asks Setup to move to the next page. While that screen is open, a non-cancelable dialog
 * covers this page: launchAutostart sets autostartLaunched and keeps the dialog, and onResume uses
 * both to close it on return. The button's enabled state follows SetupState.autostartDone whenever
 * the view is created or the page becomes visible.
 */
package com.bravaria.missedcall.setup;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;

public class AlarmScheduler extends Fragment {
    private Button autostartButton;
    private AlarmScheduler fragment = this;
    private AlertDialog autostartDialog = null;
    private boolean autostartLaunched = false;

    private void launchAutostart() {
        // The three arrays are parallel: a manufacturer match at index i launches packages[i] with
        // classes[i], so a match on the third entry opens the third package and class.
        String[] manufacturer = { "huawei", "asus", "xiaomi" };
        String[] packages = {
                "com.huawei.systemmanager",
                "com.asus.mobilemanager",
                "com.miui.securitycenter"
        };
        String[] classes = {
                "com.huawei.systemmanager.optimize.process.ProtectActivity",
                "com.asus.mobilemanager.autostart.AutoStartActivity",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
        };

        for (int i = 0; i < manufacturer.length; i++) {
            // Build.MANUFACTURER is compared ignoring case. The loop stops at the first match
            // whether or not the launch worked, and with no match nothing is opened.
            if (!manufacturer[i].equalsIgnoreCase(Build.MANUFACTURER))
                continue;

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packages[i], classes[i]));
            try {
                startActivityForResult(intent, 0);

                // Non-cancelable progress dialog shown while the settings screen is open. onResume()
                // dismisses it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null));
                builder.setCancelable(false);
                autostartDialog = builder.show();

                // Set only after startActivityForResult returned without throwing, so onResume
                // dismisses nothing when no screen was found.
                autostartLaunched = true;
            } catch (ActivityNotFoundException e) {
                // No autostart settings screen available on this device
            }

            break;
        }
    }

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (autostartLaunched) {
            if (autostartDialog != null)
                autostartDialog.dismiss();
            // Cleared so that later resumes, such as returning from another app, do not try to
            // dismiss again.
            autostartLaunched = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Nothing to update while getView() is null.
        if (getView() == null)
            return;

        if (visible) {
            autostartButton.setEnabled(!SetupState.autostartDone);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        ViewPager vp = (ViewPager) container;
        View view = inflater.inflate(R.layout.fragment_autostart, container, false);

        autostartButton = view.findViewById(R.id.autostartBtn);

        autostartButton.setEnabled(!SetupState.autostartDone);
        autostartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchAutostart();
                // The step counts as done even if no settings screen could be opened, and
                // showFragment is called without skip permission.
                SetupState.autostartDone = true;
                autostartButton.setEnabled(false);
                ((Setup)getActivity()).showFragment(fragment, false);
            }
        });

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
