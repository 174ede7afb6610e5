/*
 * Pages through the selected event's social feed from the hub for one wall type and mirrors it in
 * that wall's table. fetch requests a page, replaces the event's stored rows on the first page and
 * saves each item. When the first page fails, it falls back to the stored rows instead. It returns
 * an array of items, page index and more flag, which didFetch applies to items, pages and more.
 * The same state is written to and read from a Parcel in a fixed order.
 */
package com.pelnenix.bearing.client.eventguide.eventcompass;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.model.list.Model;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.FeedItem;
import com.pelnenix.bearing.client.socialsharing.SocialSharingHandler;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The social wall of the selected event: pages of feed items from the hub, kept in the wall's table so that
 * the last wall shows when the hub cannot be reached.
 */
public class SocialWallModel extends Model<FeedItem> implements Parcelable {

    /**
     * value is what the Parcel stores and valueOf(int) maps back; path is the URL segment that
     * selects the feed.
     */
    public enum Type {
        FILTERED(0, "my_feed"), // My Feed
        ALL(1, "all_activity"); // All Activity

        private final int value;
        private final String path;

        Type(int value, String path) {
            this.value = value;
            this.path = path;
        }

        public int value() {
            return value;
        }

        /**
         * @return FILTERED for 0, else ALL
         */
        public static Type valueOf(int value) {
            // Any number but 0 gives ALL, so an unknown value does not throw.
            return value == FILTERED.value ? FILTERED : ALL;
        }
    }

    private final Type type;
    /**
     * Number of the next page to request; didFetch sets it to the last page loaded plus one.
     */
    private int pages;
    private boolean more;

    public SocialWallModel(Type type) {
        this.type = type;
    }

    public Type getModelType() {
        return type;
    }

    @Override
    public boolean hasMore() {
        return more;
    }

    /**
     * Removes the item at the position, which must be in range, and calls delete on the removed
     * item.
     */
    public void removeItem(int position) {
        items.remove(position).delete();
    }

    public boolean feedItemExists(FeedItem item) {
        // Only the oid column of this wall's table is read; one matching row is enough to answer
        // true.
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().query(FeedItem.tableNameForType(type),
                new String[]{"oid"}, "oid = ?", new String[]{String.valueOf(item.getOid())}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the item's current state (likes, flag) in this wall's table.
     */
    public void updateFeedItem(FeedItem item) {
        // The item is tagged with this wall's type before save, as fetch, readRow and the Parcel
        // creator do for their items.
        item.setModelType(type);
        item.save();
    }

    /**
     * Forgets the entity names read for the targets, so that the rows show them anew.
     */
    public void refreshEntityMappings() {
        // Clearing the shared name cache makes the next ParsedEntity read each name from the
        // database again; notifyChanged follows so the rows can pick up the new names.
        ParsedEntity.clearNames();
        notifyChanged();
    }

    @Override
    protected Object fetch(boolean loadMore) throws Exception {
        Event event = Event.getSelectedEvent();
        if (event == null) {
            throw new IllegalStateException("no event selected");
        }
        // A load of more asks for the next page. After the first page, didFetch sets pages to 1,
        // so the next load of more requests page=1.
        int page = loadMore ? pages : 0;
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_SOCIAL_FEED);
        builder.appendPath(event.getOid());
        builder.appendPath(type.path);
        builder.appendQueryParameter("page", String.valueOf(page));
        builder.appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken());
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(builder.toString());
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        String table = FeedItem.tableNameForType(type);
        // Only a failed first page falls back to the stored wall, newest first. A failed later
        // page, or a first page with nothing stored, throws with the hub's message.
        if (result.getError() != null) {
            List<FeedItem> stored = page == 0 ? read(db.query(table, new String[]{"json"}, "event_oid = ?",
                    new String[]{event.getOid()}, null, null, "published DESC")) : null;
            if (stored == null || stored.isEmpty()) {
                throw new IOException(result.getError().getMessage());
            }
            // Reported as page 0 with no more pages, so didFetch replaces the items and paging
            // stops.
            return new Object[]{stored, 0, false};
        }
        JSONObject body = (JSONObject) result.getResult().getObject();
        // The hub's user_blocked flag, false when missing, is passed to the sharing handler.
        SocialSharingHandler.setUserBlocked(body.optBoolean("user_blocked"));
        JSONArray array = body.getJSONArray("items");
        List<FeedItem> loaded = new ArrayList<FeedItem>();
        if (page == 0) {
            // The event's stored rows are cleared before the first page is saved, so the table
            // then holds only what the hub has returned since.
            db.delete(table, "event_oid = ?", new String[]{event.getOid()});
        }
        for (int i = 0; i < array.length(); i++) {
            FeedItem item = new FeedItem(array.getJSONObject(i));
            updateFeedItem(item);
            loaded.add(item);
        }
        // has_more defaults to false when missing.
        return new Object[]{loaded, page, body.optBoolean("has_more")};
    }

    /**
     * @return the stored item of the row's json column, of this wall
     */
    @Override
    protected FeedItem readRow(Cursor row) throws JSONException {
        FeedItem item = new FeedItem(new JSONObject(row.getString(0)));
        item.setModelType(type);
        return item;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void didFetch(Object result, boolean loadMore) {
        Object[] page = (Object[]) result;
        // Page 0 starts a new list; later pages append to it.
        if ((Integer) page[1] == 0) {
            items = new ArrayList<FeedItem>();
        }
        items.addAll((List<FeedItem>) page[0]);
        pages = (Integer) page[1] + 1;
        more = (Boolean) page[2];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the same four values in this order; changing one side needs the
        // same change on the other.
        dest.writeInt(type.value);
        dest.writeInt(pages);
        dest.writeInt(more ? 1 : 0);
        dest.writeTypedList(items);
    }

    public static final Creator<SocialWallModel> CREATOR = new Creator<SocialWallModel>() {
        @Override
        public SocialWallModel createFromParcel(Parcel source) {
            SocialWallModel model = new SocialWallModel(Type.valueOf(source.readInt()));
            model.pages = source.readInt();
            model.more = source.readInt() == 1;
            source.readTypedList(model.items, FeedItem.CREATOR);
            // Restored items are tagged with the wall's type again.
            for (FeedItem item : model.items) {
                item.setModelType(model.type);
            }
            return model;
        }

        @Override
        public SocialWallModel[] newArray(int size) {
            return new SocialWallModel[size];
        }
    };
}
