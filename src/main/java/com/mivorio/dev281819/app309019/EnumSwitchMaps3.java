/*
 * Maps enum constants to small case numbers for switch statements over PlaylistMode,
 * PlaylistStatus, PlaybackState and RepeatMode. Each array is as long as its enum, is indexed by a
 * constant's ordinal, and holds 1 to n in the order the constants are listed here. For example,
 * PlaybackState.Paused maps to 4 and RepeatMode.OFF to 1. Any constant not listed keeps 0.
 */
package com.mivorio.dev281819.app309019;

final class EnumSwitchMaps3 {

    /**
     * Only this array is allocated at its declaration; the other three are allocated inside the
     * static block, each just before its entries are filled.
     */
    static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus;
    static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode;

    static {
        // Catching NoSuchFieldError means a constant missing from the enum at run time leaves its
        // entry at 0, and class initialisation does not fail.
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
