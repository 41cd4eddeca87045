/*
 * Kinds of track, parsed from resource strings.
 */
package com.mivorio.dev281819.app309019;

import java.util.Locale;

/**
 * Kind of a track, named in lower case in the R.array.*_track_types strings: a file under
 * assets/audio/, a local file path, the http URL of an audio file, the URL of a live stream, or
 * the http URL of an M3U list that PlaylistBuilder expands into remote tracks.
 */
public enum TrackType {
    ASSET,
    FILE,
    REMOTE,
    STREAM,
    PLAYLIST;

    /**
     * The type named in a track types string, e.g. "remote".
     */
    static TrackType parse(String name) {
        // Trimmed and upper-cased in Locale.US, so " Remote " gives REMOTE even where the default
        // locale upper-cases letters differently; an unknown name throws IllegalArgumentException.
        return valueOf(name.trim().toUpperCase(Locale.US));
    }

    public boolean isLiveStream() {
        // Only STREAM counts as live.
        return this == STREAM;
    }
}
