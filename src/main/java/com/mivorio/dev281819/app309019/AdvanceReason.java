/*
 * Two-value flag passed to Playlist.next. The list activity passes MANUAL when Next is tapped
 * while its playlist is not the one the service is playing.
 */
package com.mivorio.dev281819.app309019;

/**
 * Why Playlist.next is called: the user asked for the next track, or the current one completed.
 */
public enum AdvanceReason {
    MANUAL,
    COMPLETED;

}
