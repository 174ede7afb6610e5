/*
 * Wraps one feed activity's JSON and lets the wall read and change its likes, flag and comment
 * count in place. The nested object, actor and target are exposed through small wrappers over the
 * same JSONObject instances. The setters go through object() and child(), which create missing
 * nested objects, so an edit shows in a FeedItemObject taken earlier and is written out when the
 * item is saved. Which table the item uses depends on modelType, which lives outside the JSON.
 */
package com.pelnenix.bearing.client.model;

import android.content.ContentValues;

import com.pelnenix.bearing.client.eventguide.eventcompass.SocialWallModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * One activity of the activity feed as the hub serves it: the actor, the object (an event post, or a tweet,
 * Flickr or Instagram item) with its likes, flag and comment count, and an optional target. Stored in the
 * table of the wall it was loaded for.
 */
public class FeedItem extends SyncObject {
    public static final Creator<FeedItem> CREATOR = new SyncObject.JSONCreator<FeedItem>(FeedItem.class);

    public enum ObjectType {
        EVENT_POST, TWEET, FLICKR, INSTAGRAM
    }

    /**
     * Not part of the JSON, so it is lost when the item goes through a Parcel or is rebuilt by
     * find. Such an item reports ALL and uses all_activity_items.
     */
    private SocialWallModel.Type modelType = SocialWallModel.Type.ALL;

    public FeedItem(JSONObject json) {
        super(json);
    }

    public static String tableNameForType(SocialWallModel.Type type) {
        // FILTERED maps to my_feed_items; every other type maps to all_activity_items.
        return type == SocialWallModel.Type.FILTERED ? "my_feed_items" : "all_activity_items";
    }

    public SocialWallModel.Type getModelType() {
        return modelType;
    }

    public void setModelType(SocialWallModel.Type modelType) {
        this.modelType = modelType;
    }

    @Override
    public String getTableName() {
        return tableNameForType(modelType);
    }

    @Override
    protected void putColumns(ContentValues values) {
        // Extra columns beside oid and json. A missing value is stored as "".
        values.put("event_oid", json.optString("event_oid"));
        values.put("published", json.optString("published"));
    }

    public FeedItemObject getObject() {
        JSONObject object = json.optJSONObject("object");
        return object == null ? null : new FeedItemObject(object);
    }

    public Actor getActor() {
        JSONObject actor = json.optJSONObject("actor");
        return actor == null ? null : new Actor(actor);
    }

    public Target getTarget() {
        JSONObject target = json.optJSONObject("target");
        return target == null ? null : new Target(target);
    }

    /**
     * False when the key is missing.
     */
    public boolean getRemoved() {
        return json.optBoolean("removed");
    }

    public boolean isEventPostItem() {
        FeedItemObject object = getObject();
        return object != null && object.getObjectType() == ObjectType.EVENT_POST;
    }

    /**
     * Also true for an object whose object_type is unknown or missing, because only EVENT_POST is
     * excluded.
     */
    public boolean isSocialWallItem() {
        return getObject() != null && !isEventPostItem();
    }

    public boolean isCommentable() {
        return json.optBoolean("commentable");
    }

    public boolean isFlaggable() {
        return json.optBoolean("flaggable");
    }

    /**
     * @return the publishing time, ISO-8601 (e.g. "2026-12-17T09:30:00Z")
     */
    public String getPublished() {
        return json.optString("published", null);
    }

    public void setCommentsCount(int count) {
        // Creates the object and its comments child when absent, so this also works on an item
        // that had no object yet.
        put(child(object(), "comments"), "total_count", count);
    }

    public void setLikes(JSONObject likes) {
        put(object(), "likes", likes);
    }

    public void setLikesCount(int count) {
        put(child(object(), "likes"), "total_count", count);
    }

    /**
     * A change of the user's like also changes the like count by one.
     */
    public void setLikesIncludesYou(boolean includesYou) {
        // Example: with total_count 3 and includes_you false, passing true gives 4. Passing true
        // again changes nothing. An unlike at 0 stays at 0 because of max.
        JSONObject likes = child(object(), "likes");
        if (likes.optBoolean("includes_you") != includesYou) {
            put(likes, "includes_you", includesYou);
            put(likes, "total_count", Math.max(0, likes.optInt("total_count") + (includesYou ? 1 : -1)));
        }
    }

    public void setFlag(JSONObject flag) {
        put(object(), "flag", flag);
    }

    public void setFlagIncludesYou(boolean includesYou) {
        // Unlike the likes, the flag keeps no count here, only the user's own state.
        put(child(object(), "flag"), "includes_you", includesYou);
    }

    private JSONObject object() {
        return child(json, "object");
    }

    private static JSONObject child(JSONObject parent, String key) {
        // optJSONObject is also null when the key holds a value that is not an object; that value
        // is then replaced by an empty object. The stored instance is returned, so writes land in
        // the item's own tree.
        if (parent.optJSONObject(key) == null) {
            put(parent, key, new JSONObject());
        }
        return parent.optJSONObject(key);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // Turns org.json's checked exception, e.g. for a non-finite number, into an unchecked
            // one.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The posted object; reads and the item's setters share one JSON object.
     */
    public static class FeedItemObject {
        private final JSONObject json;

        FeedItemObject(JSONObject json) {
            this.json = json;
        }

        public String getOid() {
            return json.optString("oid", null);
        }

        public ObjectType getObjectType() {
            try {
                // Case-insensitive through Locale.US upper-casing, e.g. "event_post" gives
                // EVENT_POST. A missing type ("") or an unknown one gives null instead of
                // throwing.
                return ObjectType.valueOf(json.optString("object_type").toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public CharSequence getContent() {
            return json.optString("content");
        }

        public String getRemoteImage() {
            return json.optString("remote_image", null);
        }

        public boolean imageExist() {
            // True only for a remote_image that is present and non-empty.
            return getRemoteImage() != null && getRemoteImage().length() > 0;
        }

        public String getLink() {
            return json.optString("link", null);
        }

        public int getCommentsTotalCount() {
            JSONObject comments = json.optJSONObject("comments");
            // 0 when the item has no comments object.
            return comments == null ? 0 : comments.optInt("total_count");
        }

        public JSONObject getLikesJson() {
            return json.optJSONObject("likes");
        }

        public int getLikesTotalCount() {
            return getLikesJson() == null ? 0 : getLikesJson().optInt("total_count");
        }

        public boolean getLikesIncludesYou() {
            // False when there is no likes object, so a fresh item shows as not liked.
            return getLikesJson() != null && getLikesJson().optBoolean("includes_you");
        }

        public JSONObject getFlagJson() {
            return json.optJSONObject("flag");
        }

        public boolean getFlagIncludesYou() {
            return getFlagJson() != null && getFlagJson().optBoolean("includes_you");
        }

        public String getLikeUrl() {
            return json.optString("like_url", null);
        }

        public String getFlagUrl() {
            return json.optString("flag_url", null);
        }
    }

    public static class Actor {
        private final JSONObject json;

        Actor(JSONObject json) {
            this.json = json;
        }

        public String getIdent() {
            return json.optString("ident", null);
        }

        public String getDisplayName() {
            return json.optString("display_name");
        }

        public String getRemoteImage() {
            return json.optString("remote_image", null);
        }
    }

    public static class Target {
        private final JSONObject json;

        Target(JSONObject json) {
            this.json = json;
        }

        /**
         * @return the entity type, e.g. "activity"
         */
        public String getObjectType() {
            return json.optString("object_type", null);
        }

        public String getOid() {
            return json.optString("oid", null);
        }
    }
}
