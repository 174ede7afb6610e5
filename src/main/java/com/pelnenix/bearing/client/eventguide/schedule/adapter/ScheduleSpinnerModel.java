package com.pelnenix.bearing.client.eventguide.schedule.adapter;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.AdapterView;

import com.pelnenix.bearing.client.model.Event;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The entries of the day spinner: an entry "before" when the list has rows before the event's first day, one entry a
 * day of the event (identified as "yyyy-MM-dd" in the event's time zone), and "after" when it has rows after the
 * last day.
 */
public class ScheduleSpinnerModel implements Parcelable {
    public static final String BEFORE = "before";
    public static final String AFTER = "after";

    final Uri listUri;
    private boolean hasBefore;
    private boolean hasAfter;
    private int dayCount;

    public ScheduleSpinnerModel(Uri listUri) {
        this.listUri = listUri;
    }

    void update(boolean hasBefore, int dayCount, boolean hasAfter) {
        this.hasBefore = hasBefore;
        this.dayCount = dayCount;
        this.hasAfter = hasAfter;
    }

    public int getCount() {
        return (hasBefore ? 1 : 0) + dayCount + (hasAfter ? 1 : 0);
    }

    /** Days from the event's first day to the entry's day ("before" is -1, "after" the day after the last). */
    int dayOffset(int position) {
        return position - (hasBefore ? 1 : 0);
    }

    static SimpleDateFormat dayFormat(Event event) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(event.timeZone());
        return format;
    }

    public String identifierForPosition(int position, Event event) {
        int offset = dayOffset(position);
        if (offset < 0) {
            return BEFORE;
        }
        if (offset >= dayCount) {
            return AFTER;
        }
        Calendar day = event.getStartCalendar();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return dayFormat(event).format(day.getTime());
    }

    /**
     * @param identifier "before", "after" or a day as "yyyy-MM-dd"
     * @return the entry's position, or AdapterView.INVALID_POSITION when there is no such entry
     * @throws ParseException when the identifier is neither
     */
    public int positionForTime(String identifier, Event event) throws ParseException {
        if (identifier == null) {
            return AdapterView.INVALID_POSITION;
        }
        if (!BEFORE.equals(identifier) && !AFTER.equals(identifier)) {
            SimpleDateFormat format = dayFormat(event);
            identifier = format.format(format.parse(identifier));
        }
        for (int position = 0; position < getCount(); position++) {
            if (identifier.equals(identifierForPosition(position, event))) {
                return position;
            }
        }
        return AdapterView.INVALID_POSITION;
    }

    /**
     * @return the SQL selection of the entry's rows, with one argument: the day (see ScheduleSpinnerAdapter.getFormattedTime)
     */
    public String selectionForPosition(int position) {
        int offset = dayOffset(position);
        return "date(start_datetime) " + (offset < 0 ? "<" : offset >= dayCount ? ">" : "=") + " ?";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(listUri, flags);
        dest.writeIntArray(new int[]{hasBefore ? 1 : 0, dayCount, hasAfter ? 1 : 0});
    }

    public static final Creator<ScheduleSpinnerModel> CREATOR = new Creator<ScheduleSpinnerModel>() {
        @Override
        public ScheduleSpinnerModel createFromParcel(Parcel source) {
            ScheduleSpinnerModel model = new ScheduleSpinnerModel((Uri) source.readParcelable(Uri.class.getClassLoader()));
            int[] values = source.createIntArray();
            model.update(values[0] == 1, values[1], values[2] == 1);
            return model;
        }

        @Override
        public ScheduleSpinnerModel[] newArray(int size) {
            return new ScheduleSpinnerModel[size];
        }
    };
}
