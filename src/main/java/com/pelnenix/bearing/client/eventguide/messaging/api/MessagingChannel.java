/*
 * Wraps a channel's JSON and reads its name, members and block list from it. The two-user
 * constructor derives the channel name and reuses the JSON that MessagingSubscriptions stored
 * under that name. Otherwise it builds a new channel of the two users.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A direct channel between two users. JSON: name, users (oids), blocked_by (oids of members who block the other).
 */
public class MessagingChannel {
    private final JSONObject json;

    public MessagingChannel(JSONObject json) {
        this.json = json;
    }

    /**
     * The channel of these two users: the one the user is subscribed to, else a new one.
     */
    public MessagingChannel(String otherUserMessagingId, String currentUserOid) {
        this(channelJSON(otherUserMessagingId, String.valueOf(currentUserOid)));
    }

    private static JSONObject channelJSON(String other, String current) {
        // The smaller oid comes first, so both users get the same name: "a3" and "b7" give "a3_b7"
        // whichever of them is current.
        String name = other.compareTo(current) < 0 ? other + "_" + current : current + "_" + other;
        MessagingChannel subscribed = new MessagingSubscriptions().readChannels().get(name);
        if (subscribed != null) {
            return subscribed.json;
        }
        try {
            return new JSONObject().put("name", name).put("users", new JSONArray().put(current).put(other));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return json.optString("name");
    }

    public List<MessagingUser> getUsers() {
        List<MessagingUser> users = new ArrayList<MessagingUser>();
        JSONArray oids = json.optJSONArray("users");
        // A missing users array gives an empty list.
        for (int i = 0; oids != null && i < oids.length(); i++) {
            users.add(new MessagingUser(oids.optString(i)));
        }
        return users;
    }

    public boolean isBlockedBy(String oid) {
        JSONArray blockedBy = json.optJSONArray("blocked_by");
        // A missing blocked_by array means no one blocks.
        for (int i = 0; blockedBy != null && i < blockedBy.length(); i++) {
            if (blockedBy.optString(i).equals(oid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Package-private so MessagingSubscriptions can store the JSON as is.
     */
    JSONObject getJSON() {
        return json;
    }
}
