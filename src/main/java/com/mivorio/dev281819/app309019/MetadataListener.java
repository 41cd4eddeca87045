/*
 * Receives a stream title and station name in one callback.
 */
package com.mivorio.dev281819.app309019;

public interface MetadataListener {
    void onMetadata(String title, String name);
}
