/*
 * Keeps the list activity's link to the cache service. On connect it stores the service, marks it
 * bound and requests the activity's cache file, and if the audio service is already present it
 * runs onAudioServiceReady, so the shared setup does not have to wait for a later audio
 * connection. On disconnect it clears both fields.
 */
package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio34652_CacheServiceConnection implements ServiceConnection {
    final Audio34652 audio;

    Audio34652_CacheServiceConnection(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // Same-process binder cast, as for the playback service.
        audio.cacheService = (AudioCacheService)((LocalBinder)service).get();
        audio.cacheBound = true;
        // Cache requests are made only once the service is bound.
        audio.cacheService.requestCache("Audio34652_cache.dat");
        // Only the audio service is checked here. onAudioServiceReady can then use the cache
        // service, which is already set above.
        if(audio.audioService != null)
            audio.onAudioServiceReady();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        audio.cacheBound = false;
        audio.cacheService = null;
    }
}
