/*
 * Binds the attendee header row from one AttendeeDetailMainSection. newView inflates the layout
 * and wires the four buttons once, each reporting its index to the section's callback. bindView
 * then sets the texts, the avatar or initials, and each button's visibility, activated state and
 * label every time the row is bound. The index order of BUTTONS is the buttonType the callback
 * receives.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.model.AttendeeDetailMainSection;

import mobile.appEKxEtzhXgl.R;

/**
 * The attendee's header: avatar or initials, name, job, company, the not-yet-active note and the note,
 * message, contact and meeting buttons. A filled button is drawn activated.
 */
public class AttendeeMainSectionDataBinder extends RecyclerViewDataBinder {
    /**
     * Position in this array is the buttonType passed to bottomButtonClicked: note 0, message 1,
     * contact 2, meeting 3.
     */
    private static final int[] BUTTONS = {R.id.attendee_note_button, R.id.attendee_message_button,
            R.id.attendee_contact_button, R.id.attendee_meeting_button};
    // by contact button state: 0 no button, 1 share, 2 awaiting confirmation, 3 shared
    private static final int[] CONTACT_TEXTS = {0, R.string.attendee_share_contact,
            R.string.attendee_contact_pending, R.string.attendee_contact_shared};

    /**
     * Read both by the click listeners and by every bind, so changes to the section show on the
     * next bind.
     */
    private final AttendeeDetailMainSection data;

    public AttendeeMainSectionDataBinder(RecyclerViewListBindAdapter adapter, AttendeeDetailMainSection data) {
        super(adapter);
        this.data = data;
    }

    public AttendeeDetailMainSection getData() {
        return data;
    }

    @Override
    public View newView(ViewGroup parent) {
        View view = inflate(parent, R.layout.list_item_attendee_main);
        for (int i = 0; i < BUTTONS.length; i++) {
            // Copied to a final local so each listener keeps its own index.
            final int buttonType = i;
            view.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.getCallback().bottomButtonClicked(buttonType);
                }
            });
        }
        return view;
    }

    @Override
    public void bindView(View view, int position) {
        ((TextView) view.findViewById(R.id.attendee_name)).setText(data.getName());
        ((TextView) view.findViewById(R.id.attendee_initials)).setText(data.getInitials());
        ((TextView) view.findViewById(R.id.attendee_job_title)).setText(data.getJobTitle());
        ((TextView) view.findViewById(R.id.attendee_company)).setText(data.getCompany());
        // The not-active note shows only while the attendee is not confirmed.
        view.findViewById(R.id.attendee_not_active).setVisibility(data.isConfirmed() ? View.GONE : View.VISIBLE);

        ImageView avatar = (ImageView) view.findViewById(R.id.attendee_avatar);
        // A null or empty URL counts as no image; the initials then show instead, so exactly one
        // of avatar and initials is visible.
        boolean hasImage = !TextUtils.isEmpty(data.getImageUrl());
        avatar.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.attendee_initials).setVisibility(hasImage ? View.GONE : View.VISIBLE);
        if (hasImage) {
            // Glide loads only when a URL exists; with none, the avatar stays hidden.
            Glide.with(view.getContext()).load(data.getImageUrl()).into(avatar);
        }

        TextView note = (TextView) view.findViewById(R.id.attendee_note_button);
        // Activated gives the filled look; the label switches with it, to the saved text when the
        // flag is set.
        note.setActivated(data.shouldFillNoteButton());
        note.setText(data.shouldFillNoteButton() ? R.string.attendee_note_saved : R.string.attendee_note);

        TextView message = (TextView) view.findViewById(R.id.attendee_message_button);
        // The state and text are set even when the button is hidden, so a rebound view never keeps
        // the previous attendee's values.
        message.setVisibility(data.shouldAddMessagingIcon() ? View.VISIBLE : View.GONE);
        message.setActivated(data.shouldFillMessagingIcon());
        message.setText(data.shouldFillMessagingIcon() ? R.string.attendee_messaged : R.string.attendee_message);

        TextView contact = (TextView) view.findViewById(R.id.attendee_contact_button);
        // State 0 hides the button, 1 shows it unfilled, 2 and 3 show it activated. Example: state
        // 2 is activated and shows CONTACT_TEXTS[2], the pending text.
        int state = data.getContactButtonState();
        contact.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        contact.setActivated(state > 1);
        // Entry 0 of CONTACT_TEXTS is no string, so text is set only for states above 0.
        if (state > 0) {
            contact.setText(CONTACT_TEXTS[state]);
        }

        view.findViewById(R.id.attendee_meeting_button).setVisibility(data.shouldAddMeetingIcon() ? View.VISIBLE : View.GONE);
    }
}
