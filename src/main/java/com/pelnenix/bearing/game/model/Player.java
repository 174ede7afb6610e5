package com.pelnenix.bearing.game.model;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONObject;

/**
 * The signed-in user as a player of an event's game, as the hub keeps it.
 */
public class Player {
    private static final String TAG = Player.class.getSimpleName();

    public boolean participating;
    public boolean leaderboardOptIn;

    /**
     * The hub URL of the signed-in user's player in the event.
     */
    public static String getPlayerUrl(String eventOid) {
        return new CompassUriBuilder(CompassUriBuilder.UrlType.PLAYER).appendPath(eventOid)
                .appendQueryParameter("access_token", AuthenticationHelper.getLocalAccessToken()).toString();
    }

    /**
     * Fetches the player from the hub; blocks.
     * @return null without an event, a signed-in user or an answer from the hub
     */
    public static Player getPlayerSync(String eventOid) {
        if (eventOid == null || !AuthenticationHelper.isAuthenticated()) {
            return null;
        }
        CompassHttpResult result = CompassHttpClient.getInstance().synchronousGet(getPlayerUrl(eventOid));
        if (!result.succeeded() || !(result.getResult().getObject() instanceof JSONObject)) {
            CCLogger.warn(TAG, "getPlayerSync", "no player for event " + eventOid + ": " + result.getError());
            return null;
        }
        JSONObject json = (JSONObject) result.getResult().getObject();
        Player player = new Player();
        player.participating = json.optBoolean("participating");
        player.leaderboardOptIn = json.optBoolean("leaderboard_opt_in");
        return player;
    }
}
