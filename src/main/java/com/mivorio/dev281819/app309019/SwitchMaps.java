package com.mivorio.dev281819.app309019;

/**
 * Each array maps an enum ordinal to a 1-based case number. Constants not listed stay 0.
 */
final class SwitchMaps {

    /**
     * Example: if SHUFFLE has ordinal 1, this array's element 1 holds 2.
     */
    static final int $SwitchMap$com$mivorio$dev281819$app309019$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError[];
    static final int $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode[];

    static
    {
        // Each entry is guarded on its own, so a constant missing at run time leaves only that
        // slot 0 instead of failing class initialisation.
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
        }
        // Each array is sized from the enum's current values().length.
        $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex)
        {
        }
        $SwitchMap$com$mivorio$dev281819$app309019$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ex)
        {
        }
        $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex)
        {
        }
    }

}
