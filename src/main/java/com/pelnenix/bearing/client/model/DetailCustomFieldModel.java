/*
 * Holds the name, value and type of a detail page's custom field as an immutable triple that can
 * pass through a Parcel. The Creator rebuilds it by reading the three strings in the order
 * writeToParcel writes them.
 */
package com.pelnenix.bearing.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One custom field of a detail page: its name, value and type (the section it belongs to).
 */
public class DetailCustomFieldModel implements Parcelable {
    private final String name;
    private final String value;
    private final String type;

    public DetailCustomFieldModel(String name, String value, String type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Creator reads these back by position, so the order name, value, type must stay the
        // same in both places. A null string comes back as null.
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(type);
    }

    public static final Creator<DetailCustomFieldModel> CREATOR = new Creator<DetailCustomFieldModel>() {
        @Override
        public DetailCustomFieldModel createFromParcel(Parcel source) {
            return new DetailCustomFieldModel(source.readString(), source.readString(), source.readString());
        }

        @Override
        public DetailCustomFieldModel[] newArray(int size) {
            return new DetailCustomFieldModel[size];
        }
    };
}
