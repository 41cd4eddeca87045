/*
 * Reads the stream type setting, falling back to STREAM when nothing is stored.
 */
package com.mivorio.dev281819.app309019;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Podcast settings kept in the default SharedPreferences.
 */
final class PodcastPreferences {
    /**
     * Key of the stream type, stored as a StreamType name.
     */
    static final String KEY_STREAM_TYPE = "stream_type";

    private PodcastPreferences() {
    }

    /**
     * The stored stream type; STREAM when none is stored.
     */
    static StreamType getStreamType(Context context) {
        // valueOf throws IllegalArgumentException when the stored name matches no StreamType
        // constant.
        return StreamType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_STREAM_TYPE, StreamType.STREAM.name()));
    }
}
