/*
 * The enum holds no behaviour; Playlist.next gives the three modes their meaning.
 */
package com.mivorio.dev281819.app309019;

/**
 * What Playlist.next does at a track's or the list's end: OFF stops at the end of the list,
 * ONE_TRACK repeats the current track when it completes, ALL_TRACKS wraps around.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS;

}
