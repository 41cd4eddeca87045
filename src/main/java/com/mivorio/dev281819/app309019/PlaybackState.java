/*
 * Receivers compare names, so renaming a constant changes the broadcast value.
 */
package com.mivorio.dev281819.app309019;

/**
 * State of AudioService as the players see it; STATE_CHANGED broadcasts carry its name().
 */
public enum PlaybackState {
    Stopped,
    Preparing,
    Playing,
    Paused;

}
