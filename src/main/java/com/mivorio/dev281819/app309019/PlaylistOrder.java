/*
 * Holds a single constant, so every builder takes its track order from the playlist mode.
 */
package com.mivorio.dev281819.app309019;

/**
 * Track order a PlaylistBuilder gives the playlist it builds. AUTOMATIC makes the play order
 * from the playlist mode, so a shuffled mode builds an already shuffled playlist.
 */
public enum PlaylistOrder {
    AUTOMATIC;

}
