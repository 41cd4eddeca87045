package com.mivorio.dev281819.app309019;

/**
 * Each table maps an enum constant's ordinal to a case number used by switch statements. A slot
 * left at 0 means no case matches, so the default branch runs.
 */
final class EnumSwitchMaps3 {

    /**
     * This table is sized from values(), so every ordinal at runtime has a slot.
     */
    static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError;
    static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode;

    static {
        // A constant that is missing at runtime throws NoSuchFieldError. The catch leaves its slot
        // at 0, and class loading does not fail.
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Each table is created just before its own slots are filled.
        $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // This table holds the case numbers 1 to 4, in the order Preparing, Stopped, Playing,
        // Paused.
        $SwitchMap$com$mivorio$dev281819$app309019$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Removing or renaming a RepeatMode constant makes its switch case unreachable without an
        // error.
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
