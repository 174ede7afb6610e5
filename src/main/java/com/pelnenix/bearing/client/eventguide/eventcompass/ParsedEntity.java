package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.database.Cursor;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The display name of an entity that a feed item points at (e.g. the session a post was shared from), read
 * from the entity's table. Names are kept until the entity mappings are refreshed (or the database changes).
 */
public class ParsedEntity {
    private static final Map<String, String> NAMES = new ConcurrentHashMap<String, String>();
    private static DatabaseHelper namesOf;
    private final String name;

    public ParsedEntity(String tableName, String oid) {
        if (namesOf != DatabaseHelper.getInstance()) {
            clearNames();
            namesOf = DatabaseHelper.getInstance();
        }
        String key = tableName + "/" + oid;
        String known = NAMES.get(key);
        if (known == null) {
            known = readName(tableName, oid);
            NAMES.put(key, known);
        }
        name = known;
    }

    /**
     * @return the entity's name, or the "unknown" text when the entity is not stored
     */
    public String getName() {
        return name;
    }

    static void clearNames() {
        NAMES.clear();
    }

    private static String readName(String tableName, String oid) {
        CompassItem.TableNameProvider provider = CompassItem.TableNameProvider.providerFor(tableName);
        if (provider != null && oid != null) {
            Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().query(provider.getPluralForm(),
                    new String[]{"json"}, "oid = ?", new String[]{oid}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    JSONObject json = new JSONObject(cursor.getString(0));
                    String name = json.optString("name", (json.optString("first_name") + " " + json.optString("last_name")).trim());
                    if (name.length() > 0) {
                        return name;
                    }
                }
            } catch (JSONException e) {
                // unreadable row: unknown
            } finally {
                cursor.close();
            }
        }
        return ApplicationDelegate.getContext().getString(com.pelnenix.bearing.R.string.unknown);
    }
}
