/*
 * Shows a page inflated from fragment_ritorno whose only action is the iniziamo button, which
 * calls showFragment on the hosting Setup activity with this fragment and true.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bravaria.missedcall.R;

public class ReturnFragment extends Fragment {

	private ReturnFragment fragment=this;
	
	public ReturnFragment() {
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

		// The container is cast to ViewPager, so this page must be hosted by one; attachToRoot is
		// false because the pager attaches the returned view itself.
		final View v=inflater.inflate(R.layout.fragment_ritorno, (ViewPager) container, false);

		v.findViewById(R.id.iniziamo).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((Setup)fragment.getActivity()).showFragment(fragment, true);
			}

		});

		return v;

    }
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
}
