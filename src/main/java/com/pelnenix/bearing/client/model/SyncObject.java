/*
 * Base class that persists an entity as its JSON text in a SQLite table and rebuilds it from the
 * table or from a Parcel. Subclasses name the table and may add columns through putColumns; save
 * and delete key rows by oid. find and JSONCreator recreate objects by reflection through a public
 * (JSONObject) constructor, so every subclass needs one.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.util.db.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the stored entities: keeps the entity's JSON, saves it as a row of its table (oid, json and the
 * columns that {@link #putColumns} adds) and travels in a Parcel as its JSON.
 */
public abstract class SyncObject implements Parcelable {
    /**
     * State that must survive save, find or a Parcel has to live in this JSON, since only the JSON
     * is written.
     */
    protected JSONObject json;

    public SyncObject() {
        this(new JSONObject());
    }

    public SyncObject(JSONObject json) {
        this.json = json;
    }

    public String getOid() {
        return json.optString("oid", null);
    }

    public JSONObject getJSON() {
        return json;
    }

    public abstract String getTableName();

    /**
     * Adds the columns besides oid and json that this entity's table has.
     */
    protected void putColumns(ContentValues values) {
    }

    /**
     * Inserts the row, or replaces the row with the same oid.
     * @return the row id, -1 on failure
     */
    public long save() {
        ContentValues values = new ContentValues();
        values.put("oid", getOid());
        values.put("json", json.toString());
        // Runs after oid and json are put, so a subclass that puts the same key overrides them.
        putColumns(values);
        return DatabaseHelper.getInstance().getWritableDatabase()
                .insertWithOnConflict(getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public boolean delete() {
        // True when at least one row matched the oid.
        return DatabaseHelper.getInstance().getWritableDatabase()
                .delete(getTableName(), "oid = ?", new String[]{getOid()}) > 0;
    }

    public static <T extends SyncObject> T findFirstByOid(Class<T> type, String oid) {
        // A null oid is sent as the text "null". When several rows match, the first row the query
        // returns wins.
        List<T> found = find(type, "oid = ?", new String[]{String.valueOf(oid)}, null);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends SyncObject> List<T> find(Class<T> type, String selection, String[] args, String orderBy) {
        List<T> result = new ArrayList<T>();
        // A throwaway instance built from an empty JSON supplies the table name. Only the json
        // column is read, and each row is rebuilt through the (JSONObject) constructor.
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase()
                .query(newInstance(type, new JSONObject()).getTableName(), new String[]{"json"}, selection, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                result.add(newInstance(type, new JSONObject(cursor.getString(0))));
            }
        } catch (JSONException e) {
            // Stored JSON that fails to parse aborts the whole query, and finally still closes the
            // cursor.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    public static <T> List<T> restoreObjectFromParcelableArray(Parcelable[] parcelables, Class<T> type) {
        List<T> result = new ArrayList<T>();
        // A null array gives an empty list. An element of another class makes cast throw
        // ClassCastException.
        if (parcelables != null) {
            for (Parcelable parcelable : parcelables) {
                result.add(type.cast(parcelable));
            }
        }
        return result;
    }

    static <T> T newInstance(Class<T> type, JSONObject json) {
        try {
            return type.getConstructor(JSONObject.class).newInstance(json);
        } catch (Exception e) {
            throw new IllegalArgumentException("no (JSONObject) constructor in " + type, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }

    /**
     * Parcelable.Creator for a SyncObject subclass with a public (JSONObject) constructor.
     */
    public static class JSONCreator<T> implements Parcelable.Creator<T> {
        private final Class<T> type;

        public JSONCreator(Class<T> type) {
            this.type = type;
        }

        @Override
        public T createFromParcel(Parcel source) {
            try {
                return newInstance(type, new JSONObject(source.readString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public T[] newArray(int size) {
            // Builds an array of the exact class, so the unchecked cast to T[] holds at runtime.
            return (T[]) java.lang.reflect.Array.newInstance(type, size);
        }
    }
}
