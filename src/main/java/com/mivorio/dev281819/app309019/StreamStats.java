/*
 * Immutable value object; the package-private constructor keeps creation inside this package.
 */
package com.mivorio.dev281819.app309019;

/**
 * Statistics of a Shoutcast v1 stream, as its 7.html page gives them. empty() is one shared
 * instance, so callers compare with it by identity.
 */
public final class StreamStats {
    /**
     * All zeros and an empty title; since empty() always returns this one object, callers test for
     * "no stats" with == rather than by comparing fields.
     */
    private static final StreamStats EMPTY = new StreamStats("", 0, 0, 0, 0, 0, 0);

    private final String streamTitle;
    private final int status;
    private final int currentListeners;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;

    /**
     * The values are stored as given, without any range check.
     */
    StreamStats(String streamTitle, int status, int currentListeners, int peakListeners,
            int maxListeners, int uniqueListeners, int bitrate) {
        this.streamTitle = streamTitle;
        this.status = status;
        this.currentListeners = currentListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        // Every field is final, so one instance can be handed to any listener unchanged.
        this.bitrate = bitrate;
    }

    public static StreamStats empty() {
        return EMPTY;
    }

    /**
     * The current song title; "" when the server sends none.
     */
    public String getStreamTitle() {
        return streamTitle;
    }

    /**
     * 1 when the source is connected (stream up), 0 when not.
     */
    public int getStatus() {
        return status;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    /**
     * In kbit/s.
     */
    public int getBitrate() {
        return bitrate;
    }
}
