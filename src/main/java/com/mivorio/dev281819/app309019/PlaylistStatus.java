/*
 * Each constant's name is what gets stored and broadcast, so renaming one breaks values stored
 * earlier.
 */
package com.mivorio.dev281819.app309019;

/**
 * Status of a PlaylistManager, stored by name in its shared preferences and sent in its
 * broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING;

}
