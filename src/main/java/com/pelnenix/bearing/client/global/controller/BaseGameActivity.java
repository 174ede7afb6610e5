/*
 * Reports a player action for the selected event. It builds the PLAYER_ACTIONS URL with the event
 * oid as a path segment and the access token as a query parameter, then posts {"trigger": name}
 * through the hub handler.
 */
package com.pelnenix.bearing.client.global.controller;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that reports the player's actions in the selected event to the game on the hub.
 */
public class BaseGameActivity extends AViewController {

    public void registerPlayerAction(PlayerAction.TriggerName triggerName) {
        String eventOid = Event.getSelectedEventOid();
        String token = AuthenticationHelper.getLocalAccessToken();
        // With no selected event or no local token there is nothing to address the action to, so
        // it is dropped without notice.
        if (eventOid == null || token == null) {
            return;
        }
        CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.PLAYER_ACTIONS);
        builder.appendPath(eventOid);
        builder.appendQueryParameter("access_token", token);
        JSONObject body = new JSONObject();
        try {
            body.put("trigger", triggerName.name());
        } catch (JSONException e) {
            // A string value cannot make put fail, so a failure here is treated as a programming
            // error.
            throw new IllegalStateException(e);
        }
        new CompassHubHandler().doCreate(builder.toString(), body, new HttpClientResultCallback() {
        });
    }
}
