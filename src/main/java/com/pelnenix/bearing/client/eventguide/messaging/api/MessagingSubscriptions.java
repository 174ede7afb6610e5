/*
 * Stores channel JSON in private shared preferences, one string per channel name, and reads them
 * all back as channels.
 */
package com.pelnenix.bearing.client.eventguide.messaging.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.client.ApplicationDelegate;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The channels the user has written in, kept in the preference file "messaging_subscriptions" by name.
 */
public class MessagingSubscriptions {

    public Map<String, MessagingChannel> readChannels() {
        Map<String, MessagingChannel> channels = new HashMap<String, MessagingChannel>();
        for (Map.Entry<String, ?> entry : preferences().getAll().entrySet()) {
            // Every entry must be a channel JSON string; one that does not parse ends the read
            // with an IllegalStateException.
            try {
                channels.put(entry.getKey(), new MessagingChannel(new JSONObject((String) entry.getValue())));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return channels;
    }

    public void subscribe(MessagingChannel channel) {
        // A channel of the same name replaces the stored one; apply writes in the background.
        preferences().edit().putString(channel.getName(), channel.getJSON().toString()).apply();
    }

    private SharedPreferences preferences() {
        return ApplicationDelegate.getContext().getSharedPreferences("messaging_subscriptions", Context.MODE_PRIVATE);
    }
}
