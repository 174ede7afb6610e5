package com.pelnenix.bearing.client.global.service;

import android.net.Uri;

import com.pelnenix.bearing.client.ApplicationDelegate;

import mobile.appEKxEtzhXgl.R;

/**
 * Builds hub and nx:// URLs. A {@link UrlType} starts from the hub base URL (string hub_base_url) plus its path.
 */
public class CompassUriBuilder {

    public enum UrlType {
        V3_SOCIAL_FEED_COMMENT_POST("v3/social_feed/posts"),
        // + "/<eventOid>/<my_feed|all_activity>": GET a page of the wall; + "/<eventOid>/posts": POST a post
        V3_SOCIAL_FEED("v3/social_feed/events"),
        // + "/<eventOid>": GET and PUT the signed-in user's player
        PLAYER("game/players"),
        // + "/<eventOid>": POST {"trigger": name}
        PLAYER_ACTIONS("game/player_actions"),
        // + "/<eventOid>": POST {"contactable_table_name", "contactable_oid", "status"}
        CONTACT_SHARES("contact_shares"),
        // + "/<channelName>/messages": POST {"to", "text"}, answers the channel {"name", "users", "blocked_by"}
        MESSAGING_CHANNELS("messaging/channels");

        final String path;

        UrlType(String path) {
            this.path = path;
        }
    }

    private final Uri.Builder builder;

    public CompassUriBuilder(String baseUrl) {
        builder = Uri.parse(baseUrl).buildUpon();
    }

    public CompassUriBuilder(UrlType type) {
        this(ApplicationDelegate.getContext().getString(R.string.hub_base_url) + type.path);
    }

    public CompassUriBuilder appendPath(String segment) {
        builder.appendPath(segment);
        return this;
    }

    public CompassUriBuilder appendQueryParameter(String key, String value) {
        builder.appendQueryParameter(key, value);
        return this;
    }

    public Uri build() {
        return builder.build();
    }

    @Override
    public String toString() {
        return build().toString();
    }
}
