/*
 * Holds lookup tables that turn playlist-mode, playlist-status, playback-state and repeat-mode
 * constants into small case numbers, so a switch over a constant can branch on an int. Each array
 * is sized to its enum's constant count and indexed by ordinal. Listed constants get numbers
 * counting up from 1, and any constant not listed keeps 0, which matches no case. All four tables
 * are filled once, in the static block, when the class is first initialized.
 */
package com.mivorio.dev281819.app309019;

final class EnumSwitchMaps {
   static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlaylistMode = new int[PlaylistMode.values().length];
   static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlaylistStatus;
   static final int[] $SwitchMap$com$mivorio$dev281819$app309019$PlaybackState;
   static final int[] $SwitchMap$com$mivorio$dev281819$app309019$RepeatMode;

   static {
      // Each assignment sits in its own try, so if a constant is missing from the enum at runtime,
      // the NoSuchFieldError is swallowed and the remaining entries are still filled.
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
      // For RepeatMode, ALL_TRACKS always maps to 3 whatever its ordinal, and any constant other
      // than these three reads as 0.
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
