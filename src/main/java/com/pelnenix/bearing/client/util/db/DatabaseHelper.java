package com.pelnenix.bearing.client.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The app's one database. Every table keeps an entity's oid and JSON, plus the columns that queries use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String[] TABLES = {
            // core
            "events",
            "lightweight_events, updated_by TEXT",
            // schedule
            "activities, event_oid TEXT, name TEXT, start_datetime TEXT, end_datetime TEXT, location_name TEXT, track TEXT",
            "bookmarks, event_oid TEXT, activity_oid TEXT",
            "user_schedule_items, event_oid TEXT, name TEXT, start_datetime TEXT, end_datetime TEXT, location_name TEXT",
            // attendee
            "attendees, event_oid TEXT, first_name TEXT, last_name TEXT",
            "notes, entity_table_name TEXT, entity_oid TEXT",
            "contacts, contactable_table_name TEXT, contactable_oid TEXT, status TEXT",
            // feed
            "my_feed_items, event_oid TEXT, published TEXT",
            "all_activity_items, event_oid TEXT, published TEXT",
    };
    private static DatabaseHelper instance;
    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, "bearing.db", null, 1);
        this.context = context;
    }

    /**
     * The helper for the running application (a new one when the application context changes).
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null || instance.context != ApplicationDelegate.getContext()) {
            instance = new DatabaseHelper(ApplicationDelegate.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            int comma = table.indexOf(',');
            String name = comma < 0 ? table : table.substring(0, comma);
            String columns = comma < 0 ? "" : table.substring(comma);
            db.execSQL("CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, oid TEXT UNIQUE, json TEXT" + columns + ")");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far: there is no older one to upgrade from.
    }
}
