package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entry of the event directory (table lightweight_events), as the directory host lists it.
 */
public class LightWeightEvent extends SyncObject {
    public static final Creator<LightWeightEvent> CREATOR = new SyncObject.JSONCreator<LightWeightEvent>(LightWeightEvent.class);

    public LightWeightEvent(JSONObject json) {
        super(json);
    }

    /**
     * @throws JSONException when the entry has no oid
     */
    public static LightWeightEvent fromJSON(JSONObject json) throws JSONException {
        json.getString("oid");
        return new LightWeightEvent(json);
    }

    /**
     * @param updatedBy who wrote this row last, "S" for the server
     */
    public void setUpdatedBy(String updatedBy) {
        try {
            json.put("updated_by", updatedBy);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String getTableName() {
        return "lightweight_events";
    }

    @Override
    protected void putColumns(ContentValues values) {
        values.put("updated_by", json.optString("updated_by", null));
    }

    @Override
    public String toString() {
        return "LightWeightEvent " + json;
    }
}
