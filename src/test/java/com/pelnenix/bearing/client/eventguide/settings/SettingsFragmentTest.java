package com.pelnenix.bearing.client.eventguide.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnenix.bearing.GuideTestSupport;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.game.model.Player;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobile.appEKxEtzhXgl.R;

import static com.pelnenix.bearing.GuideTestSupport.prefs;
import static com.pelnenix.bearing.GuideTestSupport.select;
import static com.pelnenix.bearing.GuideTestSupport.settle;
import static com.pelnenix.bearing.GuideTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Signs in as the stub's user-net, selects the event (when given) and stores switch values in a preferences file. */
    private static void given(String eventOid, String prefsFile, boolean game, boolean leaderboard) throws Exception {
        signIn("token-net", null);
        if (eventOid != null) {
            select(new JSONObject().put("oid", eventOid).put("name", "Game night"));
        }
        // With no file name, the values go to the file that GuideTestSupport.prefs() returns.
        // Otherwise they go to the named file.
        SharedPreferences.Editor prefs = prefsFile == null ? prefs().edit()
                : ApplicationDelegate.getContext().getSharedPreferences(prefsFile, Context.MODE_PRIVATE).edit();
        // commit() writes synchronously, so the fragment sees the values as soon as it opens.
        prefs.putBoolean("game_preference", game).putBoolean("leaderboard_preference", leaderboard).commit();
    }

    /** GuideActivity for nx://settings, once the player has come from the hub. */
    private static SettingsFragment open() throws Exception {
        // The fragment is looked up through getFragmentManager, not the support manager.
        return (SettingsFragment) GuideTestSupport.open("nx://settings").get().getFragmentManager().findFragmentById(R.id.guide_content);
    }

    private static boolean leaderboardShown(SettingsFragment fragment) {
        return fragment.gameCategory.findPreference("leaderboard_preference") != null;
    }

    /** Clicks the switch at the position of the settings list (0 is the category). */
    private static void click(SettingsFragment fragment, int position) throws Exception {
        // Simulates a tap on that list row. Row 1 toggles the game switch and row 2 the
        // leaderboard switch.
        fragment.getPreferenceScreen().onItemClick(null, null, position, 0);
        settle();
    }

    @Test
    public void switchesUseTheSelectedEventsOwnPreferences() throws Exception {
        given(null, null, false, true);
        // With no event selected, the switch reads the game value stored in the default file,
        // which is false here.
        assertFalse(open().gamePreference.isChecked());

        // the stub has no player for this event: the stored values stay
        given("evt-net-none", "evt-net-none_preferences", true, false);
        SettingsFragment fragment = open();
        assertEquals("evt-net-none_preferences", fragment.getPreferenceManager().getSharedPreferencesName());
        assertTrue(fragment.gamePreference.isChecked());
        assertFalse(fragment.leaderboardPreference.isChecked());
        assertTrue(leaderboardShown(fragment));
    }

    @Test
    public void switchesTakeThePlayerFromTheHub() throws Exception {
        // For this event the stub's player overrides the stored values: the game is off and the
        // leaderboard is on. Because the game is off, the leaderboard switch is removed from the
        // category.
        given("evt-net-player", "evt-net-player_preferences", true, false);
        SettingsFragment fragment = open();
        assertFalse(fragment.gamePreference.isChecked());
        assertTrue(fragment.leaderboardPreference.isChecked());
        assertFalse(leaderboardShown(fragment));
    }

    @Test
    public void eachChangeIsSentToTheHubAndShownLater() throws Exception {
        // A new oid on every run means no earlier hub player state applies to this event.
        String eventOid = "evt-net-" + System.nanoTime();
        given(eventOid, null, true, true);
        SettingsFragment fragment = open();

        // The game was on, so this tap turns it off. The leaderboard switch is hidden, and the hub
        // stores participating false while keeping the opt-in.
        click(fragment, 1);
        assertFalse(leaderboardShown(fragment));
        Player player = Player.getPlayerSync(eventOid);
        assertFalse(player.participating);
        assertTrue(player.leaderboardOptIn);

        click(fragment, 1);
        assertTrue(leaderboardShown(fragment));
        // Once the game is back on, row 2 is the leaderboard switch again, and this tap turns the
        // opt-in off.
        click(fragment, 2);
        player = Player.getPlayerSync(eventOid);
        assertTrue(player.participating);
        assertFalse(player.leaderboardOptIn);

        // Clearing the local file forces the reopened fragment to take both values from the hub.
        ApplicationDelegate.getContext().getSharedPreferences(eventOid + "_preferences", Context.MODE_PRIVATE).edit().clear().commit();
        fragment = open();
        assertTrue(fragment.gamePreference.isChecked());
        assertFalse(fragment.leaderboardPreference.isChecked());
    }

    @Test
    public void preferencesFileIsNamedAfterTheEvent() {
        // The name is the event oid plus "_preferences". An empty or null oid gives null.
        assertEquals("abc_preferences", SettingsFragment.getSharedPreferencesName("abc"));
        assertNull(SettingsFragment.getSharedPreferencesName(""));
        assertNull(SettingsFragment.getSharedPreferencesName(null));
    }
}
