/*
 * Runs on the UI thread after a 200 response. It passes "tokensync" and false to deviceStore.a,
 * marks SetupState as registered and hides the progress bar, then calls showFragment and
 * scheduleExpiry on the Setup activity.
 */
package com.bravaria.missedcall.setup;

import android.view.View;

class SuccessRunnable implements Runnable {

    final RegisterRequest request;

    SuccessRunnable(RegisterRequest request) {
        this.request = request;
    }

        public void run() {
            request.callback.listener.deviceStore.a("tokensync", false);
            // Once registered is set, NumeroFragment keeps its form disabled whenever its view is
            // rebuilt.
            SetupState.registered = true;
            request.callback.listener.progress.setVisibility(View.GONE);
            ((Setup) request.callback.listener.fragment.getActivity()).showFragment(request.callback.listener.fragment.self, false);
            ((Setup) request.callback.listener.fragment.getActivity()).scheduleExpiry();
        }
    }
