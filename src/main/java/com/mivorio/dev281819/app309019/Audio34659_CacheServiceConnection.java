/*
 * Holds the cache-service half of the activity's service bindings: on connection it publishes the
 * service through cacheService and cacheServiceBound, and on loss it clears the flag and calls
 * onCacheServiceLost.
 */
package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the cache service and asks it for the cache stored under this activity's file name.
 */
final class Audio34659_CacheServiceConnection
    implements ServiceConnection
{
    final Audio34659 activity;

    Audio34659_CacheServiceConnection(final Audio34659 audio)
    {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        activity.cacheService = (AudioCacheService)((LocalBinder)service).get();
        activity.cacheServiceBound = true;
        activity.cacheService.requestCache("Audio34659_cache.dat");
        // The ready step needs both services, so it runs here only when audioService is already
        // set.
        if (activity.audioService != null) {
            Audio34659.onAudioServiceReady(activity);
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        activity.cacheServiceBound = false;
        Audio34659.onCacheServiceLost(activity);
    }
}
