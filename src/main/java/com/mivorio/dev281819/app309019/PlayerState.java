/*
 * The lifecycle states ManagedMediaPlayer tracks for its MediaPlayer, from IDLE through RELEASED.
 */
package com.mivorio.dev281819.app309019;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED;

}
