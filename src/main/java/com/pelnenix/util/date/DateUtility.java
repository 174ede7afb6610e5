package com.pelnenix.util.date;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting shared by the schedule, the feed and the attendee screens.
 */
public class DateUtility {
    /**
     * The day form that the database and the schedule's day identifiers use.
     */
    public static final DateFormat DATE_ONLY_FORMATTER_DB = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private static final String[] ISO_8601 = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    /**
     * @return the date that the text gives in that pattern and time zone, or null when it does not parse
     */
    public static Date stringToDate(String text, TimeZone timeZone, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The default start of a new item on the given day: the next full hour of the current time of day (at most
     * 23:00), in the event's time zone.
     */
    public static Date getCustomActivityStartDateTime(Date day, TimeZone timeZone) {
        if (day == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        int nextHour = Math.min(calendar.get(Calendar.HOUR_OF_DAY) + 1, 23);
        calendar.setTime(day);
        calendar.set(Calendar.HOUR_OF_DAY, nextHour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * @param published an ISO-8601 date, e.g. "2026-12-17T09:30:00Z"; a fraction of the second past milliseconds
     *                  is dropped
     * @return "5 minutes ago" and the like, or "" when the date is missing or does not parse
     */
    public static CharSequence getElapsedTimeInSmartFormat(String published) {
        String text = published == null ? null : published.replaceFirst("(\\.\\d{3})\\d+", "$1");
        for (String pattern : ISO_8601) {
            Date date = stringToDate(text, TimeZone.getTimeZone("UTC"), pattern);
            if (date != null) {
                return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            }
        }
        return "";
    }
}
