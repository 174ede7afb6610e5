/*
 * Carries an adapter's sections across saved state as two parallel arrays, with index i holding
 * section i's first base position and its title. writeToParcel and createFromParcel use the same
 * order, int array first and then strings, and reading depends on that order.
 */
package com.pelnenix.bearing.client.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sections of a {@link SimpleSectionedRecyclerViewAdapter}: for each, the base position of its first row and
 * its title.
 */
public class SectionParcelable implements Parcelable {
    /**
     * Package-private so that the adapter can read them back directly.
     */
    final int[] firstPositions;
    final String[] titles;

    SectionParcelable(int[] firstPositions, String[] titles) {
        this.firstPositions = firstPositions;
        this.titles = titles;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(firstPositions);
        dest.writeStringArray(titles);
    }

    public static final Creator<SectionParcelable> CREATOR = new Creator<SectionParcelable>() {
        @Override
        public SectionParcelable createFromParcel(Parcel source) {
            return new SectionParcelable(source.createIntArray(), source.createStringArray());
        }

        @Override
        public SectionParcelable[] newArray(int size) {
            return new SectionParcelable[size];
        }
    };
}
