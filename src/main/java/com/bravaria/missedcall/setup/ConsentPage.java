/*
 * Setup wizard page with a single consent switch that mirrors every checked change into
 * SetupState.consentGiven. A touch listener records whether the next change came from the user.
 * Only a user-made check locks the switch and asks Setup to advance, while programmatic changes
 * just update the flag.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;

public class ConsentPage extends Fragment {
    private SwitchCompat consentSwitch;
    private boolean userToggled = false;
    private ConsentPage fragment = this;

    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewPager vp = (ViewPager) container;
        View view = inflater.inflate(R.layout.fragment_consenso, container, false);

        consentSwitch = view.findViewById(R.id.switch_consenso);
        // 10 dp is converted to pixels and halved; for example, density 2.0 gives 20 px and a
        // switch padding of 10.
        float padding = 10 * getContext().getResources().getDisplayMetrics().density;
        consentSwitch.setSwitchPadding((int)(padding * 0.5f));

        // Once consent is given, the switch stays disabled whenever the view is rebuilt.
        if (SetupState.consentGiven)
            consentSwitch.setEnabled(false);

        consentSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    userToggled = true;
                // Returning false leaves the touch to the switch, so it still toggles.
                return false;
            }
        });

        consentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SetupState.consentGiven = isChecked;

                if (isChecked && userToggled) {
                    consentSwitch.setEnabled(false);
                    ((Setup)getActivity()).showFragment(fragment, false);
                }

                // Reset after every change so that a later programmatic change is not taken as a
                // user toggle.
                userToggled = false;
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

}
