/*
 * Builds a one-button alert from three string resource ids kept in the arguments. The click
 * listener is kept in a field and attached to the positive button when the dialog is created.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A plain notice: title, message and one button.
 */
public class AccessDialog extends DialogFragment {
    private DialogInterface.OnClickListener listener;

    /**
     * Takes resource ids rather than strings; onCreateDialog resolves them.
     */
    public static AccessDialog buildDialog(int titleRes, int messageRes, int positiveButtonRes, DialogInterface.OnClickListener listener) {
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        args.putInt("positive", positiveButtonRes);
        AccessDialog dialog = new AccessDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener is allowed; the button then only closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setMessage(getArguments().getInt("message"))
                .setPositiveButton(getArguments().getInt("positive"), listener)
                .create();
    }
}
