/*
 * Runs on the UI thread when the registration POST throws or gets a status other than 200. It
 * shows a no-internet toast and undoes the same form locks as ErrorCallback, reaching the fragment
 * and widgets through request.callback.listener.
 */
package com.bravaria.missedcall.setup;

import android.view.View;
import android.widget.Toast;

import com.bravaria.missedcall.R;

class ErrorRunnable implements Runnable {

    final RegisterRequest request;

    ErrorRunnable(RegisterRequest request) {
        this.request = request;
    }

        public void run() {
            android.widget.Toast.makeText(request.callback.listener.fragment.getActivity(), R.string.no_internet, Toast.LENGTH_LONG).show();
            request.callback.listener.fragment.callButton.setEnabled(true);
            if (request.callback.enabled) {
                request.callback.listener.fragment.numberField.setEnabled(true);
                request.callback.listener.spinner.setEnabled(true);
            }
            request.callback.listener.progress.setVisibility(View.GONE);
        }
    }
