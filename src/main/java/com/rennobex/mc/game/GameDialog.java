/*
 * Shows a one-button alert whose message can be set before or after the dialog exists. setMessage
 * writes into the built AlertDialog once onCreateDialog has run, and otherwise keeps the text in
 * pendingMessage for onCreateDialog to use.
 */
package com.rennobex.mc.game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.rennobex.mc.R;

public class GameDialog extends DialogFragment implements DialogInterface.OnClickListener {

    AlertDialog dlg;
    String pendingMessage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(android.R.string.ok, this);
        // Null means setMessage was not called before creation, so the default not-available text
        // is used.
        if (pendingMessage == null) {
            builder.setMessage(R.string.smoothie_not_available);
        } else {
            builder.setMessage(pendingMessage);
        }
        dlg = builder.create();
        return dlg;
    }

    public void setMessage(String message) {
        if (dlg != null) {
            dlg.setMessage(message);
        } else {
            this.pendingMessage = message;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                dismiss();
                break;
        }
    }
}
