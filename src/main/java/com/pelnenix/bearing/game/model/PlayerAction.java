package com.pelnenix.bearing.game.model;

/**
 * Actions of the player that the game counts.
 */
public class PlayerAction {

    public enum TriggerName {
        VIEW_ATTENDEE_PROFILE,
        VIEW_SCHEDULE,
        ADD_SESSION
    }
}
