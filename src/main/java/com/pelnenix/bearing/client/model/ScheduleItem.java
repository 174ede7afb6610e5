package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import org.json.JSONObject;

/**
 * A session of an event (table activities). Its dates ("yyyy-MM-dd HH:mm:ss") are wall-clock times in the
 * event's time zone.
 */
public class ScheduleItem extends SyncObject {
    public static final Creator<ScheduleItem> CREATOR = new JSONCreator<ScheduleItem>(ScheduleItem.class);

    public ScheduleItem(JSONObject json) {
        super(json);
    }

    @Override
    public String getTableName() {
        return "activities";
    }

    @Override
    protected void putColumns(ContentValues values) {
        for (String column : new String[]{"event_oid", "name", "start_datetime", "end_datetime", "location_name", "track"}) {
            values.put(column, json.optString(column, null));
        }
    }
}
