/*
 * Adapts cache-map callbacks to service broadcasts; it reaches the service through the receiver's
 * service field, which must be set before any change is reported.
 */
package com.mivorio.dev281819.app309019;

/**
 * Listens to a cache map loaded from file and broadcasts each state change through the service.
 */
final class LoadedCacheListener implements CacheStateListener {

    private final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoadedCacheListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onItemStateChanged(String itemId, CacheState state) {
        receiver.service.broadcastStatusChange(itemId, state);
    }
}
