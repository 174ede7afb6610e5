/*
 * Holds the display data for the main section of an attendee detail screen: name, initials, job
 * title, company, image URL and flags for which buttons and icons to show or fill. Instances are
 * made through the nested Builder, whose values the private constructor copies, and after that
 * only the note-button fill, the messaging-icon fill, the contact button state and the callback
 * can change. The class is Parcelable and writes every field except the callback in a fixed order
 * that the Parcel constructor reads back, so an instance rebuilt from a parcel has a null callback
 * until setCallback is called.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.eventguide.detail.adapter.AttendeeDetailMainCallback;

public class AttendeeDetailMainSection implements Parcelable {
    private String name;
    private String initials;
    private String jobTitle;
    private String company;
    private String imageUrl;
    private boolean isConfirmed;
    private boolean fillNoteButton;
    private boolean addMessagingIcon;
    private boolean fillMessagingIcon;
    private int contactButtonState;
    private boolean addMeetingIcon;
    /**
     * It is not set by the Builder and not written to the parcel, so it exists only on the
     * instance it was set on.
     */
    private AttendeeDetailMainCallback callback;

    /**
     * Copies the builder's values at build time, so later builder calls do not change an instance
     * that is already built.
     */
    private AttendeeDetailMainSection(Builder builder) {
        name = builder.name;
        initials = builder.initials;
        jobTitle = builder.jobTitle;
        company = builder.company;
        imageUrl = builder.imageUrl;
        isConfirmed = builder.isConfirmed;
        fillNoteButton = builder.fillNoteButton;
        addMessagingIcon = builder.addMessagingIcon;
        fillMessagingIcon = builder.fillMessagingIcon;
        contactButtonState = builder.contactButtonState;
        addMeetingIcon = builder.addMeetingIcon;
    }

    /**
     * Unset fields keep Java defaults: null strings, false flags and a contact button state of 0.
     * Each setter returns the same builder so calls can be chained, and build can be called more
     * than once to make separate instances.
     */
    public static class Builder {
        private String name;
        private String initials;
        private String jobTitle;
        private String company;
        private String imageUrl;
        private boolean isConfirmed;
        private boolean fillNoteButton;
        private boolean addMessagingIcon;
        private boolean fillMessagingIcon;
        /**
         * Stored and parcelled as a plain int; this class places no range on it.
         */
        private int contactButtonState;
        private boolean addMeetingIcon;

        public AttendeeDetailMainSection build() {
            return new AttendeeDetailMainSection(this);
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder initials(String initials) {
            this.initials = initials;
            return this;
        }

        public Builder jobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder company(String company) {
            this.company = company;
            return this;
        }

        public Builder imageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder isConfirmed(boolean isConfirmed) {
            this.isConfirmed = isConfirmed;
            return this;
        }

        public Builder fillNoteButton(boolean fillNoteButton) {
            this.fillNoteButton = fillNoteButton;
            return this;
        }

        public Builder addMessagingIcon(boolean addMessagingIcon) {
            this.addMessagingIcon = addMessagingIcon;
            return this;
        }

        public Builder fillMessagingIcon(boolean fillMessagingIcon) {
            this.fillMessagingIcon = fillMessagingIcon;
            return this;
        }

        public Builder contactButtonState(int contactButtonState) {
            this.contactButtonState = contactButtonState;
            return this;
        }

        public Builder addMeetingIcon(boolean addMeetingIcon) {
            this.addMeetingIcon = addMeetingIcon;
            return this;
        }
    }

    public void setCallback(AttendeeDetailMainCallback callback) {
        this.callback = callback;
    }

    public AttendeeDetailMainCallback getCallback() {
        return callback;
    }

    public String getName() {
        return name;
    }

    public String getInitials() {
        return initials;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompany() {
        return company;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isConfirmed() {
        return isConfirmed;
    }

    /**
     * This setter and the ones for fillMessagingIcon and contactButtonState change the instance in
     * place after it is built.
     */
    public void setFillNoteButton(boolean fillNoteButton) {
        this.fillNoteButton = fillNoteButton;
    }

    public boolean shouldFillNoteButton() {
        return fillNoteButton;
    }

    public boolean shouldAddMessagingIcon() {
        return addMessagingIcon;
    }

    public void setFillMessagingIcon(boolean fillMessagingIcon) {
        this.fillMessagingIcon = fillMessagingIcon;
    }

    public boolean shouldFillMessagingIcon() {
        return fillMessagingIcon;
    }

    public int getContactButtonState() {
        return contactButtonState;
    }

    public void setContactButtonState(int contactButtonState) {
        this.contactButtonState = contactButtonState;
    }

    public boolean shouldAddMeetingIcon() {
        return addMeetingIcon;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(initials);
        dest.writeString(jobTitle);
        dest.writeString(company);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (isConfirmed ? 1 : 0));
        dest.writeByte((byte) (fillNoteButton ? 1 : 0));
        dest.writeByte((byte) (addMessagingIcon ? 1 : 0));
        dest.writeByte((byte) (fillMessagingIcon ? 1 : 0));
        dest.writeInt(contactButtonState);
        dest.writeByte((byte) (addMeetingIcon ? 1 : 0));
    }

    /**
     * Reads the values back in the order writeToParcel wrote them, and any nonzero byte counts as
     * true. The callback is not read, so it is null here.
     */
    public AttendeeDetailMainSection(Parcel in) {
        name = in.readString();
        initials = in.readString();
        jobTitle = in.readString();
        company = in.readString();
        imageUrl = in.readString();
        isConfirmed = (in.readByte() != 0);
        fillNoteButton = (in.readByte() != 0);
        addMessagingIcon = (in.readByte() != 0);
        fillMessagingIcon = (in.readByte() != 0);
        contactButtonState = in.readInt();
        addMeetingIcon = (in.readByte() != 0);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a parcel, for example when one is
     * passed in an Intent or Bundle.
     */
    public static final Parcelable.Creator<AttendeeDetailMainSection> CREATOR
            = new Parcelable.Creator<AttendeeDetailMainSection>() {
        @Override
        public AttendeeDetailMainSection createFromParcel(Parcel source) {
            return new AttendeeDetailMainSection(source);
        }

        @Override
        public AttendeeDetailMainSection[] newArray(int size) {
            // Returns an array of nulls of the given size, which the framework then fills.
            return new AttendeeDetailMainSection[size];
        }
    };
}
