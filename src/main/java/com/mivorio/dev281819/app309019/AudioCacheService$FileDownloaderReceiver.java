package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles Download related messages */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
			
		if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			// A download has just begun
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			// Only URIs the cache knows are updated. The cache is set to null in onDestroy only
			// after this receiver is unregistered.
			if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
				
				String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
			
				service.cache.setState(uri, CacheState.DOWNLOADING);
				
				service.broadcastDownloading(uri, path);
			}
		} 
	
		if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			// A download has completed
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
				
				String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
				// The flag is set on completion and cleared again by deleteCachedFile when the
				// file is gone.
				service.cache.setCached(uri, true);
				service.cache.setState(uri, CacheState.DOWNLOADED);
				boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
				
				
				service.broadcastDownloaded(uri, path, autoPlay);
			}
		} else 
	
		if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.PROGRESS".equals(action)) {
			// Download progress, in percent of the total size when that is known
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			long total = intent.getLongExtra("com.mivorio.dev281819.app309019.extra.TOTAL_BYTES", -1);
			if (uri != null && uri.length() > 0 && total > 0 && service.cache.contains(uri)) {
				service.cache.setItemProgress(uri, (int) (intent.getLongExtra("com.mivorio.dev281819.app309019.extra.PROGRESS_BYTES", 0) * 100 / total));
			}
		} else 
	
		if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.CANCELLED".equals(action)) {
			// A download has been cancelled
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
			
				// A cancelled download only changes the item state; nothing is broadcast.
				service.cache.setState(uri, CacheState.CANCELLED);
			}
		} else 
	
		if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.ERROR".equals(action)) {
			// If there's an error returned
			String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
				service.cache.setState(uri, CacheState.ERROR);
				String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
				// With no message from the downloader, a generic error with an empty file extra is
				// sent instead.
				if (message != null && message.length() > 0) {
					service.broadcastErrorMessage(uri, message);
				} else {
					service.broadcastError();
				}
			}
		}
	}
}
