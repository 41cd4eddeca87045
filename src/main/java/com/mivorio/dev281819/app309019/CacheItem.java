/*
 * A mutable record whose fields the package's cache classes write directly; outside the package
 * only the cached flag and the state can be read.
 */
package com.mivorio.dev281819.app309019;

/**
 * One record of the download cache, kept by AudioCacheMap under the item's uri.
 */
public final class CacheItem {

    /**
     * Writing any field of this instance would change the answer for every unknown id.
     */
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    /** True once the file has been downloaded; cleared when it is deleted or found missing. */
    boolean cached;
    /** Download progress in percent. */
    int progress;
    /** File name in the cache directory; empty means AudioCacheMap derives it from the uri. */
    String fileName = "";

    /** The shared item returned for unknown ids; never written to. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public boolean isCached() {
        return cached;
    }

    public CacheState getState() {
        return state;
    }
}
