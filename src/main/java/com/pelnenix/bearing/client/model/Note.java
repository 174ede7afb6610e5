/*
 * Stores the user's text note for one entity in the notes table. Each note is keyed by a random
 * UUID oid and found again through the entity_table_name and entity_oid columns that putColumns
 * adds.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The user's note on an entity (table "notes"): JSON oid, entity_table_name, entity_oid, text.
 * Found through CompassItem.NoteFactory.
 */
public class Note extends SyncObject {
    public static final Creator<Note> CREATOR = new JSONCreator<Note>(Note.class);

    public Note(JSONObject json) {
        super(json);
    }

    public Note(String entityTableName, String entityOid) {
        // The implicit super() supplies an empty JSON. Because the oid is freshly random, save
        // inserts a new row instead of replacing one. The text stays unset, so getText returns ""
        // until setText is called.
        try {
            json.put("oid", UUID.randomUUID().toString());
            json.put("entity_table_name", entityTableName);
            json.put("entity_oid", entityOid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getTableName() {
        return "notes";
    }

    @Override
    protected void putColumns(ContentValues values) {
        values.put("entity_table_name", json.optString("entity_table_name"));
        values.put("entity_oid", json.optString("entity_oid"));
    }

    public String getText() {
        return json.optString("text");
    }

    public void setText(String text) {
        try {
            json.put("text", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
