/*
 * Choice between two play orders, tested like any enum constant by identity.
 */
package com.mivorio.dev281819.app309019;

/**
 * Play order of a playlist: list order, or the shuffled order Playlist.shuffle makes.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE;

}
