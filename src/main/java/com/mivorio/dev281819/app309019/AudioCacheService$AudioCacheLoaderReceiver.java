package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles audio cache loaded messages */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev281819.app309019.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			// New load completed
			String savedAs = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME); 
			// Results for any file other than the one being loaded are ignored, including late
			// ones.
			if (savedAs != null && savedAs.equals(service.loadingFileName)) {
				service.cacheFileName = savedAs;
				// The loaded map replaces the whole cache object.
				service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				
				if (savedAs.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				
				// The new map has no listener yet, so one is attached before anyone is told of the
				// load.
				service.cache.addStateListener(new LoadedCacheListener(this));
				
				service.broadcastLoaded(savedAs);
				
				// Cleared only after the broadcast, so a new load of this file is blocked until
				// then.
				service.loading = false;
				service.loadingFileName = "";
			}				
		} else if ("com.mivorio.dev281819.app309019.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			// cancelled by user 
			String cancelled = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (cancelled != null && cancelled.equals(service.loadingFileName)) {
				service.broadcastCancelled(cancelled);
				
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev281819.app309019.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			// Errored out
			String failed = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (failed != null && failed.equals(service.loadingFileName)) {
				service.broadcastError();
				
				service.loading = false;
				service.loadingFileName = "";
			}
		}
		
	}
}
