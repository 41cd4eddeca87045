package com.mivorio.dev281819.app309019;

/**
 * A task that reads the tags of one track.
 */
public interface MetadataLoader extends TrackInfoFetchTask {
}
