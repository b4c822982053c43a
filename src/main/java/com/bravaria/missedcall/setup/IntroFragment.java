/*
 * Shows the first setup page: onCreateView inflates the intro layout and wires its start button to
 * Setup.showFragment with this fragment and true, where the other steps pass false. The host
 * activity must be Setup and the container a ViewPager, or the casts throw.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;

public class IntroFragment extends Fragment {

    /**
     * Lets the anonymous click listener pass the fragment to showFragment.
     */
    private IntroFragment self = this;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast throws unless the container is a ViewPager.
        final ViewPager pager = (ViewPager) container;
        final View rootView = inflater.inflate(R.layout.fragment_intro, container, false);
        View button = rootView.findViewById(R.id.iniziamo);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Setup)getActivity()).showFragment(self,true);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
