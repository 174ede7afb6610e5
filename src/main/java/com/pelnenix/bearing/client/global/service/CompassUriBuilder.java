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
        // + "/<eventOid>": GET and PUT the signed-in user's player
        PLAYER("game/players"),
        // + "/<eventOid>": POST {"trigger": name}
        PLAYER_ACTIONS("game/player_actions");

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
