package com.pelnenix.bearing.client.eventguide.model;

import org.json.JSONObject;

/**
 * One row of a comment list: a comment ("share_comments": actor, content, published) or the "view_previous"
 * marker.
 */
public class ShareComment {
    private final JSONObject json;

    public ShareComment(JSONObject json) {
        this.json = json;
    }

    public String getType() {
        return json.optString("type", null);
    }

    public String getContent() {
        return json.optString("content");
    }

    public String getDisplayName() {
        JSONObject actor = json.optJSONObject("actor");
        return actor == null ? "" : actor.optString("display_name");
    }

    public String getAvatarUrl() {
        JSONObject actor = json.optJSONObject("actor");
        return actor == null ? null : actor.optString("remote_image", null);
    }

    /**
     * @return the publishing time, ISO-8601 (e.g. "2026-12-17T09:30:00Z")
     */
    public String getPublished() {
        return json.optString("published", null);
    }
}
