/*
 * Builds the link rows of an attendee's contact section and carries them through a Parcel.
 * buildContactInfoData walks the parallel KEYS and LINK_TYPES arrays, reads each key from the
 * attendee's JSON, labels it through the helper and keeps only non-empty values. A row cannot
 * change after it is built.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.util.Linkify;

import com.pelnenix.util.LocalizationResIdHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of an attendee's contact info: a label, a value and the Linkify mask that makes the value a link.
 */
public class ContactInfoRow implements Parcelable {
    /**
     * Parallel to LINK_TYPES: index i gives both the JSON key, which is also the label key, and
     * its Linkify mask, so the two arrays must keep the same length and order.
     */
    private static final String[] KEYS = {"email", "phone", "website"};
    private static final int[] LINK_TYPES = {Linkify.EMAIL_ADDRESSES, Linkify.PHONE_NUMBERS, Linkify.WEB_URLS};

    private final String label;
    private final String value;
    private final int linkType;

    public ContactInfoRow(String label, String value, int linkType) {
        this.label = label;
        this.value = value;
        this.linkType = linkType;
    }

    /**
     * Rows for the attendee's email, phone and website, those that are set, labelled through the helper.
     */
    public static List<ContactInfoRow> buildContactInfoData(Attendee attendee, LocalizationResIdHelper resIdHelper) {
        List<ContactInfoRow> rows = new ArrayList<ContactInfoRow>();
        for (int i = 0; i < KEYS.length; i++) {
            // A missing key yields "", which the check below drops. For example, an attendee with
            // only phone and website gives two rows, with phone first and carrying PHONE_NUMBERS.
            String value = attendee.getJSON().optString(KEYS[i]);
            if (!TextUtils.isEmpty(value)) {
                rows.add(new ContactInfoRow(resIdHelper.getString(KEYS[i]), value, LINK_TYPES[i]));
            }
        }
        return rows;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public int getLinkType() {
        return linkType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeInt(linkType);
    }

    public static final Creator<ContactInfoRow> CREATOR = new Creator<ContactInfoRow>() {
        @Override
        public ContactInfoRow createFromParcel(Parcel source) {
            // Reads the fields in the order writeToParcel wrote them: label, value, linkType.
            return new ContactInfoRow(source.readString(), source.readString(), source.readInt());
        }

        @Override
        public ContactInfoRow[] newArray(int size) {
            return new ContactInfoRow[size];
        }
    };
}
