/*
 * Handles a failed instance-token fetch started by SubmitListener. It re-enables the submit
 * button, unlocks the number field and country spinner only if the field was editable at submit
 * time, hides the progress bar and shows a connection-failed alert.
 */
package com.bravaria.missedcall.setup;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.bravaria.missedcall.R;

import e.a.c.c_2;

class ErrorCallback implements c_2<Throwable,Void> {
    /**
     * Captured by SubmitListener before it locks the form; when false, a prefilled stored number
     * keeps its field and spinner locked after a failure.
     */
    final boolean enabled;

    final SubmitListener listener;

    ErrorCallback(SubmitListener listener, boolean enabled) {
        this.listener = listener;
        this.enabled = enabled;
    }

    @Override
    public Void a(Throwable throwable) {
        listener.fragment.callButton.setEnabled(true);
        if (enabled) {
            listener.fragment.numberField.setEnabled(true);
            listener.spinner.setEnabled(true);
        }
        listener.progress.setVisibility(View.GONE);
        AlertDialog.Builder builder;
        // The Material light alert theme is applied only on Lollipop and later; older versions use
        // the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(listener.fragment.getActivity(),android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(listener.fragment.getActivity());
        }
        builder.setTitle(R.string.conn_failed_dialog_title);
        builder.setMessage(R.string.conn_failed_dialog_message);
        // The empty handler means OK only dismisses the dialog.
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        builder.setIconAttribute(android.R.attr.alertDialogIcon);
        builder.show();
        return null;
    }
}
