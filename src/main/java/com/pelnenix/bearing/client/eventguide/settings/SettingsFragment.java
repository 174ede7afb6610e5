/*
 * Shows per-event game settings as two switches, one for taking part in the game and one for
 * appearing on its leaderboard. On creation it finds the active event, points the preference
 * manager at that event's own private preferences file, inflates the preference XML and then
 * fetches the Player on a background thread to set both switches from it. Once resumed, each user
 * toggle passes through onPreferenceChange, which shows or hides the leaderboard switch and starts
 * a PlayerUpdateTask so the player record follows the switches.
 */
package com.pelnenix.bearing.client.eventguide.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.TextUtils;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.game.PlayerUpdateTask;
import com.pelnenix.bearing.game.model.Player;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import mobile.appEKxEtzhXgl.R;

/**
 * Preference fragment for displaying user settings.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Id of the event whose settings are shown; it stays null when no event is found, in which
     * case the default preferences file is used and no player update is sent.
     */
    String eventOid;
    SwitchPreference gamePreference;
    PreferenceCategory gameCategory;
    SwitchPreference leaderboardPreference;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Event activeEvent;

        Context contextWrapper = getActivity();
        // Activities that implement IActiveEventContext supply their own event; any other host
        // falls back to the event selected through Event.
        if (contextWrapper instanceof ActiveEventHelper.IActiveEventContext) {
            activeEvent = ActiveEventHelper.getActiveEvent(contextWrapper);
        } else {
            activeEvent = Event.getSelectedEvent();
        }

        if (activeEvent != null) {
            eventOid = activeEvent.getOid();

            // The name has to be set before addPreferencesFromResource below, so the inflated
            // switches read and store their values in this event's file rather than the default
            // one.
            String prefName = getSharedPreferencesName(eventOid);
            if (!TextUtils.isEmpty(prefName)) {
                PreferenceManager preferenceManager = getPreferenceManager();
                preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
                preferenceManager.setSharedPreferencesName(prefName);
            }
        }

        // Devices below API 21 load a separate XML, and both files must define game_category,
        // game_preference and leaderboard_preference, since later code uses these fields without
        // null checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            addPreferencesFromResource(R.xml.preferences_custom);
        } else {
            addPreferencesFromResource(R.xml.preferences);
        }

        gameCategory = (PreferenceCategory) findPreference("game_category");
        gamePreference = (SwitchPreference) findPreference("game_preference");
        leaderboardPreference = (SwitchPreference) findPreference("leaderboard_preference");

        loadSettingsFromPlayerData();
    }

    /**
     * Builds the per-event preferences file name: event id "e42" gives "e42_preferences", and a
     * null or empty id gives null. Being static, it can be called without a fragment to locate the
     * same file.
     */
    public static String getSharedPreferencesName(String eventOid) {
        String retValue = null;
        if (!TextUtils.isEmpty(eventOid)) {
            retValue = eventOid + "_preferences";
        }
        return retValue;
    }

    private void loadSettingsFromPlayerData() {
        AsyncTask<Void, Void, Player> task = new AsyncTask<Void, Void, Player>() {
            @Override
            protected Player doInBackground(Void... params) {
                // Runs off the main thread, and eventOid may still be null here when no event was
                // found.
                return Player.getPlayerSync(eventOid);
            }

            @Override
            protected void onPostExecute(Player player) {
                // With no player, the switches keep the values already stored in the preferences
                // file.
                if (player == null) {
                    return;
                }

                gamePreference.setChecked(player.participating);
                leaderboardPreference.setChecked(player.leaderboardOptIn);
                // A player who is not taking part gets no leaderboard switch; onPreferenceChange
                // adds it back when the game switch is turned on again.
                if (!player.participating) {
                    gameCategory.removePreference(leaderboardPreference);
                }
            }
        };

        AsyncTaskInstrumentation.executeOnExecutor(task, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both switches share this fragment as their listener, and onPreferenceChange tells them
        // apart by key.
        gamePreference.setOnPreferenceChangeListener(this);
        leaderboardPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // These read the state before this change, which is applied only after returning true, so
        // the changed key takes its new value from newValue.
        boolean playerOptIn = gamePreference.isChecked();
        boolean leaderboardOptIn = leaderboardPreference.isChecked();

        if ("game_preference".equals(preference.getKey())) {
            if (newValue.equals(true)) { // if the player opts back in, the preference needs to be re-created.
                gameCategory.addPreference(leaderboardPreference);
            } else if (newValue.equals(false)) { // if the player opts out, delete the leaderboard preference.
                gameCategory.removePreference(leaderboardPreference);
            }
            playerOptIn = (Boolean) newValue;
        } else if ("leaderboard_preference".equals(preference.getKey())) {
            leaderboardOptIn = (Boolean) newValue;
        }
        // keep the player in sync with SettingsFragment updates
        if (!TextUtils.isEmpty(eventOid)) {
            // The third argument is the inverse of participation. Example: turning the game switch
            // off while the leaderboard switch is on gives playerOptIn false and leaderboardOptIn
            // true, so the task receives (eventOid, true, true).
            PlayerUpdateTask updateTask = new PlayerUpdateTask(eventOid, leaderboardOptIn, !playerOptIn);
            AsyncTaskInstrumentation.executeOnExecutor(updateTask, AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Returning true lets the switch keep newValue and store it in the event's preferences
        // file; false would reject the change.
        return true;
    }

}
