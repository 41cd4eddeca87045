/*
 * The broadcast carries the constant's name, so renaming one changes the value receivers must
 * compare against.
 */
package com.mivorio.dev281819.app309019;

/**
 * State of one cache item: its download progress and, while it is the service's current item,
 * its playback. Broadcast by name in AudioCacheService's STATUS_CHANGE.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED;

}
