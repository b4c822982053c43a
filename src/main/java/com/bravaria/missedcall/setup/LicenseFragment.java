/*
 * Shows the license step of the setup wizard. onCreateView inflates the layout, loads the gift
 * view and its animation, and links the verification prompt to a page chosen by
 * SetupState.wizardType. It also wires the continue button to Setup.showFragment.
 * setUserVisibleHint picks which panel shows from SetupState.licensed and reactivationDone, and it
 * fills in the expiry date and plays the gift animation only when the page becomes visible with a
 * valid license. SetupState is read on each call, so changes there appear at the next visibility
 * change.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;

import java.text.DateFormat;

public class LicenseFragment extends Fragment {

    /**
     * Lets the anonymous button listener pass this fragment to showFragment.
     */
    private LicenseFragment self = this;
    private ImageView giftImage;
    private Animation giftAnimation;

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
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // The pager can call this before the view exists, so nothing is shown until onCreateView
        // has run.
        if(getView() == null)
            return;
        // The verification prompt shows only when neither licensed nor reactivationDone holds.
        // Otherwise the main panel shows its OK or KO part according to licensed.
        if(!SetupState.licensed && !SetupState.reactivationDone){
            getView().findViewById(R.id.setLicenseMissVerify).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.setLicenseMain).setVisibility(View.GONE);
        }else{
            getView().findViewById(R.id.setLicenseMissVerify).setVisibility(View.GONE);
            getView().findViewById(R.id.setLicenseMain).setVisibility(View.VISIBLE);
            if(SetupState.licensed) {
                getView().findViewById(R.id.setLicenseMainKo).setVisibility(View.GONE);
                getView().findViewById(R.id.setLicenseMainOk).setVisibility(View.VISIBLE);
                // Only when the page becomes visible; when it is hidden, the panels are still
                // switched but the date and animation are left alone.
                if(visible) {
                    // Medium date format in the device's locale, taken from the fragment's
                    // context.
                    DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getContext());
                    TextView licenseExpire = (TextView) getView().findViewById(R.id.licenseExpire);
                    licenseExpire.setText(dateFormat.format(SetupState.licensedUntil));
                    giftImage.startAnimation(giftAnimation);
                }
            }else{
                getView().findViewById(R.id.setLicenseMainKo).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.setLicenseMainOk).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast throws unless the container is a ViewPager.
        final ViewPager pager = (ViewPager) container;
        final View rootView = inflater.inflate(R.layout.fragment_license, container, false);
        FragmentActivity activity = getActivity();

        // setUserVisibleHint() uses giftImage and giftAnimation, so they must be assigned here before it reaches
        // the valid-license branch.
        giftImage = (ImageView)rootView.findViewById(R.id.setLicenseGift);
        giftAnimation = AnimationUtils.loadAnimation(activity, R.anim.gift);

        TextView licenseMissVerify = (TextView) rootView.findViewById(R.id.setLicenseMissVerify);
        // wizardType 1 links the prompt to VerificationFragment and 2 links it to TokenFragment.
        // Any other value keeps the layout's text and adds no click handler.
        if(SetupState.wizardType == 1){
            licenseMissVerify.setText(R.string.license_check_setup_pending);
            licenseMissVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Setup)getActivity()).showPage(VerificationFragment.class);
                }
            });
        }else if(SetupState.wizardType == 2){
            licenseMissVerify.setText(R.string.license_check_reactivate_pending);
            licenseMissVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Setup)getActivity()).showPage(TokenFragment.class);
                }
            });
        }

        // Moves on to the next step whichever panel is showing, so the step never blocks on the
        // license state.
        View button = rootView.findViewById(R.id.setLicenseBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Setup)getActivity()).showFragment(self, false);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
