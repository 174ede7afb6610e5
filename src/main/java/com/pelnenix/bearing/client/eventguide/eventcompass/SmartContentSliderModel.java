/*
 * Loads the cards of the event slider from the selected event's My Schedule list. fetch sets up
 * the date formats and the current time, then reads the rows sorted by start time through the base
 * Model, which hands each row to readRow. didFetch then replaces the items. The delegate is told
 * of the loading state changes made through setLoading and setLoaded.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.database.Cursor;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventContentProvider;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The slider's cards: the selected event's My Schedule sessions that are happening now or upcoming, as JSON
 * items (oid, header "now" or "upcoming", name, startAndEndTime, location_name).
 */
public class SmartContentSliderModel extends Model<JSONObject> {
    private static final String[] COLUMNS = {"oid", "name", "start_datetime", "end_datetime", "location_name"};
    private ISmartContentSliderModelDelegate delayedLoadDelegate;
    // Set by fetch for the rows it reads (worker thread; fetch is synchronized, so a replaced load cannot share them).
    private SimpleDateFormat dbFormat;
    private SimpleDateFormat startFormat;
    private SimpleDateFormat endFormat;
    private long now;

    /**
     * Checks the bounds first, so an index past the list, e.g. 3 in a list of 3, gives false
     * instead of throwing.
     */
    public boolean containsAt(String oid, int index) {
        return index >= 0 && index < items.size() && items.get(index).optString("oid").equals(oid);
    }

    public void setDelayedLoadDelegate(ISmartContentSliderModelDelegate delegate) {
        delayedLoadDelegate = delegate;
    }

    public void clearDelayedLoadDelegate() {
        delayedLoadDelegate = null;
    }

    public void setLoading() {
        setState(State.LOADING);
        if (delayedLoadDelegate != null) {
            delayedLoadDelegate.onStartLoad();
        }
    }

    public void setLoaded() {
        setState(State.LOADED);
        if (delayedLoadDelegate != null) {
            delayedLoadDelegate.onDelayedLoad();
        }
    }

    @Override
    protected synchronized Object fetch(boolean more) throws Exception {
        Event event = Event.getSelectedEvent();
        // Without a selected event it returns an empty list, which didFetch stores as no cards.
        if (event == null) {
            return new ArrayList<JSONObject>();
        }
        // Stored times are parsed with the US locale, so their digits and layout do not depend on
        // the device locale. All three formats use the event's time zone, so times are read and
        // shown as event local time.
        dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        startFormat = new SimpleDateFormat("EEE h:mm a", Locale.getDefault());
        endFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        dbFormat.setTimeZone(event.timeZone());
        startFormat.setTimeZone(event.timeZone());
        endFormat.setTimeZone(event.timeZone());
        // Read once per fetch, so every row is judged against the same instant.
        now = System.currentTimeMillis();
        return read(ApplicationDelegate.getContext().getContentResolver().query(
                EventContentProvider.buildListUri(event, "my-schedule").build(), COLUMNS, null, null, "start_datetime"));
    }

    /**
     * @return the card of a session that has not ended, null for one that has or that lacks a time
     */
    @Override
    protected JSONObject readRow(Cursor cursor) throws Exception {
        // Indices follow COLUMNS: 2 and 3 are the start and end times, and 4 is the location.
        if (cursor.isNull(2) || cursor.isNull(3)) {
            return null;
        }
        Date start = dbFormat.parse(cursor.getString(2));
        Date end = dbFormat.parse(cursor.getString(3));
        // A session ending exactly now counts as ended. With now at 10:00, 9:00–10:00 is dropped,
        // 9:30–10:30 gets "now" and 10:30–11:00 gets "upcoming".
        if (end.getTime() <= now) {
            return null;
        }
        JSONObject item = new JSONObject();
        item.put("oid", cursor.getString(0));
        item.put("header", start.getTime() <= now ? "now" : "upcoming");
        item.put("name", cursor.getString(1));
        // In an English locale this reads e.g. "Tue 9:30 AM - 10:30 AM".
        item.put("startAndEndTime", startFormat.format(start) + " - " + endFormat.format(end));
        item.put("location_name", cursor.isNull(4) ? "" : cursor.getString(4));
        return item;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void didFetch(Object result, boolean more) {
        // The whole list is replaced; the more flag plays no part here.
        items = (List<JSONObject>) result;
    }
}
