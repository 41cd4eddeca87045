/*
 * Lookup tables mapping each constant's ordinal in four enums to a case number counting from 1, so
 * a switch can branch on the table value; an unset slot reads 0.
 */
package com.mivorio.dev281819.app309019;

final class SwitchMaps {

    /**
     * Sized in its declaration, unlike the three below, which the static block creates before
     * filling.
     */
    static final int $SwitchMap$com$mivorio$dev281819$app309019$PlaylistMode[] = new int[PlaylistMode.values().length];
    static final int $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus[];
    static final int $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode[];

    static
    {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError, which is swallowed, leaving that slot 0 and the rest filled.
        try
        {
            // PlaylistMode: SEQUENTIAL maps to 1, SHUFFLE to 2.
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
        }
        // PlaylistStatus: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3; any other status
        // ordinal keeps 0.
        $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex)
        {
        }
        // PlaybackState: Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ex)
        {
        }
        try
        {
            $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ex)
        {
        }
        // RepeatMode: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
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
