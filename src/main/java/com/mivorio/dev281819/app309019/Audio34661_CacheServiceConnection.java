/*
 * Stores the bound cache service on the activity and asks it to load the activity's cache file. If
 * the audio service is already bound, it reruns the ready hook, now that both services are
 * available.
 */
package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and makes it load this activity's cache file.
 */
final class Audio34661_CacheServiceConnection implements ServiceConnection {

    final Audio34661 player;

    Audio34661_CacheServiceConnection(Audio34661 audio) {
        player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        player.cacheService = (AudioCacheService) ((LocalBinder) binder).get();
        player.cacheServiceBound = true;
        // Fixed file name, so each activity class keeps its own cache file.
        player.cacheService.requestCache("Audio34661_cache.dat");
        if (player.audioService != null) {
            player.onAudioServiceReady();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        player.cacheServiceBound = false;
        // Clearing the reference as well as the flag leaves no stale service for the activity to
        // call.
        player.cacheService = null;
    }

}
