/*
 * Callers detect a failed read by comparing the argument with StreamStats.empty() by identity.
 */
package com.mivorio.dev281819.app309019;

/**
 * Receives the statistics of a Shoutcast stream on the main thread. The argument is
 * StreamStats.empty() when none could be read.
 */
public interface StatsListener {
    void onStatsLoaded(StreamStats info);
}
