/*
 * An immutable value for the sessions list's filter, passed between screens as a Parcelable. The
 * category distinguishes full schedule, bookmarks and a column filter. The column name and item
 * oid are set only for a column filter, and the display name is the label shown.
 */
package com.pelnenix.bearing.client.eventguide.schedule;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The filter of the sessions list: the full schedule (category "full_schedule"), the bookmarked sessions (category
 * "Bookmarks") or the sessions whose column (for example "track") holds one value (the item oid).
 */
public class ScheduleFilterObject implements Parcelable {
    private final String filterCategory;
    private final String filterColumnName;
    private final String filterItemOid;
    private final String filterDisplayName;

    public ScheduleFilterObject(String filterCategory, String filterColumnName, String filterItemOid, String filterDisplayName) {
        this.filterCategory = filterCategory;
        this.filterColumnName = filterColumnName;
        this.filterItemOid = filterItemOid;
        this.filterDisplayName = filterDisplayName;
    }

    public String getFilterCategory() {
        return filterCategory;
    }

    public String getFilterColumnName() {
        return filterColumnName;
    }

    public String getFilterItemOid() {
        return filterItemOid;
    }

    public String getFilterDisplayName() {
        return filterDisplayName;
    }

    /**
     * @return whether the filter narrows the list: a column filter or the bookmarks
     */
    public static boolean isSpecificFilter(ScheduleFilterObject filter) {
        // A null filter counts as not narrowing. The Builder's full-schedule filter has no column
        // name and a different category, so it also returns false.
        return filter != null && (filter.filterColumnName != null || "Bookmarks".equals(filter.filterCategory));
    }

    public static class Builder {
        public static ScheduleFilterObject buildWithNoFilter() {
            return new ScheduleFilterObject("full_schedule", null, null, null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All four fields are written as one string array, which keeps nulls. createFromParcel
        // reads them back in the same index order.
        dest.writeStringArray(new String[]{filterCategory, filterColumnName, filterItemOid, filterDisplayName});
    }

    public static final Creator<ScheduleFilterObject> CREATOR = new Creator<ScheduleFilterObject>() {
        @Override
        public ScheduleFilterObject createFromParcel(Parcel source) {
            String[] values = source.createStringArray();
            // These indexes must match the order written in writeToParcel.
            return new ScheduleFilterObject(values[0], values[1], values[2], values[3]);
        }

        @Override
        public ScheduleFilterObject[] newArray(int size) {
            return new ScheduleFilterObject[size];
        }
    };
}
