/*
 * Each constant pairs a record flag with the set of PlayerState values in which the call is
 * accepted; isAllowedIn and shouldRecord just read them back.
 */
package com.mivorio.dev281819.app309019;

import java.util.EnumSet;

import static com.mivorio.dev281819.app309019.PlayerState.*;

/**
 * Calls ManagedMediaPlayer passes to its MediaPlayer, each with the lifecycle states that accept it
 * (the MediaPlayer state table). Queries are not recorded as the last command.
 */
public enum PlayerAction {
    /**
     * NONE accepts every state and is never recorded.
     */
    NONE(false, EnumSet.allOf(PlayerState.class)),
    SET_VOLUME(true, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_DATA_SOURCE(true, EnumSet.of(IDLE)),
    SET_LOOPING(true, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    IS_PLAYING(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
    /**
     * RESET is refused only while releasing or after release; RELEASE is accepted everywhere.
     */
    RESET(true, EnumSet.complementOf(EnumSet.of(RELEASING, RELEASED))),
    RELEASE(true, EnumSet.allOf(PlayerState.class)),
    GET_CURRENT_POSITION(false, EnumSet.of(IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED)),
    /**
     * Example: PREPARE from STARTED is refused, since only INITIALIZED and STOPPED accept it.
     */
    PREPARE(true, EnumSet.of(INITIALIZED, STOPPED)),
    START(true, EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    GET_DURATION(false, EnumSet.of(PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED));

    /**
     * False for the queries IS_PLAYING, GET_CURRENT_POSITION and GET_DURATION, and for NONE.
     */
    private final boolean record;
    private final EnumSet<PlayerState> allowedStates;

    PlayerAction(boolean record, EnumSet<PlayerState> allowedStates) {
        this.record = record;
        this.allowedStates = allowedStates;
    }

    final boolean shouldRecord() {
        return record;
    }

    final boolean isAllowedIn(PlayerState state) {
        return allowedStates.contains(state);
    }
}
