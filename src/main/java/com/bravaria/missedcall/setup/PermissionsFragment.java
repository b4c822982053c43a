/*
 * Runs the permissions page of the setup pager. Its button only calls Setup.showFragment. The
 * request for contacts and call permissions is made when the user leaves the page while they are
 * still ungranted. A grant, whether already present or returned from the request, is recorded in
 * SetupState.permissionsGranted, which also decides whether the button is enabled each time the
 * page becomes visible.
 */
package com.bravaria.missedcall.setup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;

public class PermissionsFragment extends Fragment {
    private Button permissionButton;
    private boolean wasVisible = false;
    private PermissionsFragment self = this;

    /**
     * Requests contacts and call permissions if either check is nonzero, i.e. not
     * PERMISSION_GRANTED. Request code 1 must match the case handled in onRequestPermissionsResult.
     */
    private void checkContactsPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // the result of the request arrives in onRequestPermissionsResult
            requestPermissions(new String[]{
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.CALL_PHONE}, 1);
        } else {
            // Already granted: record it, and disable the button only once a view exists, since
            // permissionButton is assigned in onCreateView.
            SetupState.permissionsGranted = true;
            if (getView()!=null) {
                permissionButton.setEnabled(false);
            }
        }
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

    /**
     * The pager reports visibility changes through this method. wasVisible holds the previous
     * value, so a change from true to false marks leaving the page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes while getView() is null are ignored, and wasVisible is not updated then.
        if (getView() == null) {
            return;
        }
        if (isVisibleToUser) {
            // Re-evaluated on each visit so that a grant recorded since the last visit disables
            // the button.
            permissionButton.setEnabled(!SetupState.permissionsGranted);
        }
        if (wasVisible && !isVisibleToUser && !SetupState.permissionsGranted ) {
            //user left this page
            checkContactsPermissions();
        }
        wasVisible = isVisibleToUser;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewPager pager = (ViewPager) container;
        View view = inflater.inflate(R.layout.fragment_permessi, container, false);
        permissionButton = (Button) view.findViewById(R.id.permessiBtn);
        // Same rule as on each visit: the button stays enabled only while permissions are not
        // recorded as granted.
        permissionButton.setEnabled(!SetupState.permissionsGranted);
        permissionButton.setOnClickListener(new Button.OnClickListener() {
                                                // The click does not request permissions itself. The
                                                // request comes from setUserVisibleHint when the
                                                // page stops being visible.
                                                @Override
                                                public void onClick(View v) {
                                                    ((Setup) getActivity()).showFragment(self, false);
                                                }
                                            });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1, the one issued by checkContactsPermissions, is handled; other codes
        // are ignored.
        switch (requestCode) {
                case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean allPermissionsGranted = grantResults.length > 0;
                // Example: results {GRANTED, DENIED} set the flag to false at index 1 and stop; an
                // empty array stays false because of the length check above.
                for (int i=0; i<grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                    // A denial leaves the flag false, so the request is made again the next time
                    // the user leaves the page.
                    if (allPermissionsGranted) {
                        // all requested permissions were granted
                        SetupState.permissionsGranted = true;
                }
            }
        }
    }
}
