/*
 * Stores the cache service from its binder, marks it bound, and asks it to load this activity's
 * cache file. SetHeader runs here only if the audio service is already set. Otherwise the audio
 * connection, which calls SetHeader unconditionally, covers it.
 */
package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio34653_CacheServiceConnection implements ServiceConnection {
   final Audio34653 activity;

   Audio34653_CacheServiceConnection(Audio34653 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      this.activity.cacheService = ((AudioCacheService)((LocalBinder)service).get());
      this.activity.cacheBound = true;
      // Each activity class loads its own cache file name, so entries are not shared between them.
      this.activity.cacheService.requestCache("Audio34653_cache.dat");
      // Skipped when the audio service has not connected yet. Its connection calls SetHeader
      // later.
      if (this.activity.audioService != null) {
         this.activity.SetHeader();
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // On disconnect the flag is cleared and the activity drops its cache service.
      this.activity.cacheBound = false;
      this.activity.clearCacheService();
   }
}
