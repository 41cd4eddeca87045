/*
 * Adapts cache callbacks to the service: each change of an item's state goes straight to
 * AudioCacheService.broadcastStatusChange, on whichever thread reported it.
 */
package com.mivorio.dev281819.app309019;

/**
 * Listens to the cache map AudioCacheService starts with and broadcasts each state change.
 */
final class ServiceCacheListener implements CacheStateListener {

    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onItemStateChanged(String itemId, CacheState state) {
        service.broadcastStatusChange(itemId, state);
    }
}
