package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles audio saved messages */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev281819.app309019.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			// New save completed
			String savedAs = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME); 
			// Only the save currently tracked is acted on; others are ignored.
			if (savedAs != null && savedAs.equals(service.savingFileName)) {
				service.broadcastSaved(savedAs);
				
				service.saving = false;
				service.savingFileName = "";
				
				// If something is waiting to be loaded now, load it
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					// Also drops the request when loadCache skipped it, for example because that
					// file was already loading.
					service.pendingFileName = "";
				}
			}
		} else if ("com.mivorio.dev281819.app309019.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			// cancelled by user 
			String cancelled = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (cancelled != null && cancelled.equals(service.savingFileName)) {
				service.broadcastCancelled(cancelled);
				
				service.saving = false;
				service.savingFileName = "";
				
				// If something is waiting to be loaded now, load it
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.mivorio.dev281819.app309019.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			// Errored out
			String failed = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if (failed != null && failed.equals(service.savingFileName)) {
				service.broadcastError();
				
				service.saving = false;
				service.savingFileName = "";

				// If something is waiting to be loaded now, load it
				if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
}
