/*
 * Per-item cache records keyed by item id, holding download progress, cache state, file name and
 * path, URL and a cached flag. Listeners can register for item state changes, and contains reports
 * whether an id has a record.
 */
package com.mivorio.dev281819.app309019;

public interface CacheStore {

    CacheItem getItem(String itemId);

    void addStateListener(CacheStateListener listener);

    void setItemProgress(String itemId, int progress);

    void setItemProgressState(String itemId, int progress, CacheState state);

    void setState(String itemId, CacheState state);

    void setFileName(String itemId, String fileName);

    void setCached(String itemId, boolean cached);

    boolean contains(String itemId);

    boolean isCached(String itemId);

    CacheState getState(String itemId);

    String getFileName(String itemId);

    String getFilePath(String itemId);

    String getUrl(String itemId);

    String getCacheFileName();

}
