/*
 * Builds an alert whose texts come from resource ids in the arguments and whose buttons report to
 * an optional delegate. The positive button checks the delegate when clicked. The cancel button is
 * added only if a delegate is set when onCreateDialog runs.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * A plain alert: title, message and one button; with a delegate it also has a cancel button, and the
 * delegate hears which one was pressed.
 */
public class AlertDialogFragment extends DialogFragment {

    /**
     * Both calls receive the dialog that was clicked.
     */
    public interface DialogOnClickListener {
        void doPositiveClick(AlertDialogFragment fragment);

        void doNegativeClick(AlertDialogFragment fragment);
    }

    /**
     * May be null; then the positive button only closes the dialog.
     */
    private DialogOnClickListener delegate;

    public static AlertDialogFragment buildDialog(int titleRes, int messageRes, int buttonRes, DialogOnClickListener listener) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        args.putInt("message", messageRes);
        args.putInt("button", buttonRes);
        fragment.setArguments(args);
        fragment.delegate = listener;
        return fragment;
    }

    /**
     * The positive button reads the delegate at click time, but the cancel button exists only if a
     * delegate was set before onCreateDialog ran.
     */
    public void setDelegate(DialogOnClickListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Shows the dialog under the tag "alertDialog".
     */
    public void show(FragmentManager manager) {
        show(manager, "alertDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(args.getInt("title"))
                .setMessage(args.getInt("message"));
        builder.setPositiveButton(args.getInt("button"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read at click time, so a delegate set after the dialog was created still hears
                // the click.
                if (delegate != null) {
                    delegate.doPositiveClick(AlertDialogFragment.this);
                }
            }
        });
        // Example: with no delegate the dialog has one button; with one, it has the given button
        // plus cancel.
        if (delegate != null) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delegate.doNegativeClick(AlertDialogFragment.this);
                }
            });
        }
        return builder.create();
    }
}
