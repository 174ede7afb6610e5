/*
 * Builds the JSON body once in the constructor, then sends it as a PUT to the player's hub URL on
 * a background thread. Only a failed update is reported, by logging on the main thread.
 */
package com.pelnenix.bearing.game;

import android.os.AsyncTask;

import com.pelnenix.bearing.game.model.Player;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.CompassHttpResult;
import com.pelnenix.util.CCLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the player's game and leaderboard choices for an event to the hub.
 */
public class PlayerUpdateTask extends AsyncTask<Void, Void, CompassHttpResult> {
    private static final String TAG = PlayerUpdateTask.class.getSimpleName();

    private final String eventOid;
    private final JSONObject body = new JSONObject();

    /**
     * @param gameOptOut true when the player leaves the game
     */
    public PlayerUpdateTask(String eventOid, boolean leaderboardOptIn, boolean gameOptOut) {
        this.eventOid = eventOid;
        try {
            // The hub field is the inverse of the opt-out flag: gameOptOut true sends
            // participating false.
            body.put("participating", !gameOptOut);
            body.put("leaderboard_opt_in", leaderboardOptIn);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the constructor's
            // signature plain.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected CompassHttpResult doInBackground(Void... params) {
        return CompassHttpClient.getInstance().synchronousRequest("PUT", Player.getPlayerUrl(eventOid), body);
    }

    @Override
    protected void onPostExecute(CompassHttpResult result) {
        // Runs on the main thread; a network failure still arrives as a result with an error
        // rather than as an exception.
        if (!result.succeeded()) {
            CCLogger.error(TAG, "onPostExecute", "player update failed for event " + eventOid + ": " + result.getError());
        }
    }
}
