/*
 * Pairs a text with a changeable expanded flag, so a list can remember which entries the user
 * opened, also across a Parcel round trip. The flag starts false, and only the flag changes after
 * construction.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text shown collapsed until the user expands it; the expanded state travels with it.
 */
public class ExpandableText implements Parcelable {
    private final String text;
    private boolean expanded;

    public ExpandableText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // Stored as one byte, 1 or 0. The Creator reads any non-zero byte back as true and sets
        // the field directly after the constructor.
        dest.writeByte((byte) (expanded ? 1 : 0));
    }

    public static final Creator<ExpandableText> CREATOR = new Creator<ExpandableText>() {
        @Override
        public ExpandableText createFromParcel(Parcel source) {
            ExpandableText expandableText = new ExpandableText(source.readString());
            expandableText.expanded = source.readByte() != 0;
            return expandableText;
        }

        @Override
        public ExpandableText[] newArray(int size) {
            return new ExpandableText[size];
        }
    };
}
