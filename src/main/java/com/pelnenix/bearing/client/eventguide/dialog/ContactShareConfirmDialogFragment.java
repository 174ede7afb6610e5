/*
 * Asks for confirmation before sharing a contact, building the message from the attendee name
 * argument. "Share" passes the table name and oid arguments to ContactSharingHandler. It then
 * reports RESULT_OK, with no data, to the target fragment through onActivityResult.
 */
package com.pelnenix.bearing.client.eventguide.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.pelnenix.bearing.client.contactsharing.ContactSharingHandler;

import mobile.appEKxEtzhXgl.R;

/**
 * Asks whether to share the user's contact with the attendee named in "attendeeName". "Share" records the
 * share of "contactableTableName"/"attendeeOid" and returns RESULT_OK to the target fragment.
 */
public class ContactShareConfirmDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Final so the click listener can read the arguments later.
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.contact_share_dialog_title)
                .setMessage(getString(R.string.contact_share_dialog_message, args.getString("attendeeName")))
                .setPositiveButton(R.string.contact_share_dialog_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The share is stored and posted before the result goes out, so the target
                        // already sees the new row.
                        new ContactSharingHandler().shareContact(args.getString("contactableTableName"), args.getString("attendeeOid"));
                        // Needs a target fragment set by the caller; cancel only closes the dialog
                        // and reports nothing.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
