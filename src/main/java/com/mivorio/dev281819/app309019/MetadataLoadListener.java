/*
 * Single-method callback that a metadata task invokes with its finished result.
 */
package com.mivorio.dev281819.app309019;

/**
 * Receives the TrackInfo from MetadataLoadTask, never null.
 */
public interface MetadataLoadListener {
    void onMetadataLoaded(TrackInfo trackInfo);
}
