/*
 * Runs an Android service that keeps an audio download cache in memory and hands slow work to
 * other services: FileDownloader for downloads, and AudioCacheSaver and AudioCacheLoader for
 * writing the cache to a file and reading it back. Requests arrive as start intents in
 * onStartCommand or as direct calls through the binder, and they lead to download,
 * deleteCachedFile, saveCache or loadCache. Results come back as broadcasts to three nested
 * receivers registered in onCreate. These receivers update item states in the cache and send this
 * service's own broadcast actions. The loading, saving and pending file-name fields coordinate
 * requestCache: it saves the current cache first, and it loads the requested file only after the
 * saver reports back.
 */
package com.mivorio.dev281819.app309019;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * <p>AudioCacheService maintains the download cache.</p>
 */
public class AudioCacheService extends Service implements CacheStore {

	/** Actions and intents */
	public static final String // Actions
		ACTION_DOWNLOAD = "com.mivorio.dev281819.app309019.AudioCache.action.DOWNLOAD",
		ACTION_DELETE = "com.mivorio.dev281819.app309019.AudioCache.action.DELETE",
		ACTION_START =  "com.mivorio.dev281819.app309019.AudioCache.action.START",
		ACTION_SET_ITEM = "com.mivorio.dev281819.app309019.AudioCache.action.SET_ITEM",
		ACTION_SAVE_CACHE = "com.mivorio.dev281819.app309019.AudioCache.action.SAVE_CACHE",
		ACTION_LOAD_CACHE = "com.mivorio.dev281819.app309019.AudioCache.action.LOAD_CACHE";
	
	/**
	 * Actions this service broadcasts to the rest of the app; every one is sent with
	 * CATEGORY_DEFAULT, and BROADCAST_ERROR is shared by three senders that differ only in their
	 * extras.
	 */
	public static final String // Broadcast
		BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev281819.app309019.AudioCache.broadcast.ALREADY_IN_CACHE",
		BROADCAST_DOWNLOADING = "com.mivorio.dev281819.app309019.AudioCache.broadcast.DOWNLOADING",
		BROADCAST_DOWNLOADED = "com.mivorio.dev281819.app309019.AudioCache.broadcast.DOWNLOADED",
		BROADCAST_DELETED = "com.mivorio.dev281819.app309019.AudioCache.broadcast.DELETED",
		BROADCAST_ERROR = "com.mivorio.dev281819.app309019.AudioCache.broadcast.ERROR",
		BROADCAST_STATUS_CHANGE = "com.mivorio.dev281819.app309019.AudioCache.broadcast.STATUS_CHANGE",
		BROADCAST_LOADED = "com.mivorio.dev281819.app309019.AudioCache.broadcast.LOADED",
		BROADCAST_SAVED = "com.mivorio.dev281819.app309019.AudioCache.broadcast.SAVED",
		BROADCAST_CANCELLED = "com.mivorio.dev281819.app309019.AudioCache.broadcast.CANCELLED";	

	/** Extra parameters*/
	public static final String
		EXTRA_AUTOPLAY = "com.mivorio.dev281819.app309019.extra.AUTOPLAY",
		EXTRA_TO_PATH = "com.mivorio.dev281819.app309019.extra.TO_PATH",
		EXTRA_FROM_URI = "com.mivorio.dev281819.app309019.extra.FROM_URI",
		EXTRA_AUDIO_CACHE = "com.mivorio.dev281819.app309019.extra.AUDIO_CACHE",
		EXTRA_OVERWRITE = "com.mivorio.dev281819.app309019.extra.OVERWRITE",
		EXTRA_FILE = "com.mivorio.dev281819.app309019.extra.FILE",
		EXTRA_FILENAME = "com.mivorio.dev281819.app309019.extra.FILENAME",
		EXTRA_ERROR_MESSAGE = "com.mivorio.dev281819.app309019.extra.ERROR_MESSAGE",
		EXTRA_STATUS = "com.mivorio.dev281819.app309019.extra.STATUS";
	
	/**
	 * Used by save and load requests whose EXTRA_FILENAME is missing or empty.
	 */
	final String DEFAULT_CACHE_FILE = "com.mivorio.dev281819.app309019_cache.dat";
	
	/**
	 * The wrapped store that every CacheStore method delegates to. The loader receiver replaces it
	 * when a load completes, and onDestroy sets it to null, after which the delegates return empty
	 * defaults.
	 */
	CacheStore cache = new AudioCacheMap(); 
	/**
	 * Name of the file the current cache came from. It stays empty until the first load completes;
	 * requestCache reads empty as nothing loaded yet, and onDestroy saves to it.
	 */
	String cacheFileName = "";
	/**
	 * A cache file waiting to be loaded once the current save finishes; empty means nothing is
	 * waiting.
	 */
	String pendingFileName = "";
	
	/**
	 * Holds the listener given to addStateListener; it is not passed on to the wrapped map.
	 */
	CacheStateListener callback;
	
	boolean saving;
	/**
	 * File currently being saved. It stops a second save of the same name, and the saver receiver
	 * ignores broadcasts for any other name. Only the most recent save is tracked.
	 */
	String savingFileName;
	
	boolean loading;
	/**
	 * File currently being loaded, matched against loader broadcasts in the same way
	 * savingFileName is matched against saver broadcasts.
	 */
	String loadingFileName;
	
	private final Handler handler = new Handler();
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private FileDownloaderReceiver downloaderReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new LocalBinder that holds this service.
		return new LocalBinder(this);
	}
	
	/**
	 *  Registers a receiver for broadcasts sent from within this app
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 the export flag can be passed. RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps away from these receivers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	/**
	 *  Saves the cache unless that file is already being saved
	 */
	private void saveCache(String fileName) {
		// Skips empty names, a null cache (after onDestroy) and a repeat request for the file
		// already being saved. A different name starts a second save and replaces savingFileName.
		if (fileName != null && fileName.length() > 0 &&
			cache != null && 
			!fileName.equals(savingFileName)) {
			
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The cast holds because this class only ever assigns an AudioCacheMap or null to
			// cache, and the null case is excluded above.
			intent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
			intent.putExtra(EXTRA_FILENAME, fileName);
			// Recorded before the service starts, so the saver's completion broadcast can be
			// matched to this request.
			saving = true;
			savingFileName = fileName;
			startService(intent);
		}
	}

	@Override
	public void onCreate() {
		// Prepares ConnectivityHelper, which download queries before it queues anything.
		ConnectivityHelper.init(this);
		// The directory is static, so every AudioCacheMap shares it. The app's internal cache
		// directory is used when getExternalCacheDir returns null because shared storage is
		// unavailable.
		AudioCacheMap.directory = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "audio");
		
		// The field initializer already creates a map; this also replaces the shared EMPTY
		// instance so state changes never land on it.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap();
		}
		
		cache.addStateListener(new ServiceCacheListener(this));	
		
		// Listen for download requests and completion
		if (downloaderReceiver == null) {
			// These action strings must match those tested in FileDownloaderReceiver.onReceive, or
			// the broadcasts are never delivered to it.
			final IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev281819.app309019.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.DOWNLOADING");
			downloadFilter.addAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.CANCELLED"); 
			downloadFilter.addAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.ERROR"); 
			downloadFilter.addAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.PROGRESS");
			// An intent matches a filter only if the filter lists all of the intent's categories,
			// so this is needed for broadcasts sent with CATEGORY_DEFAULT.
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
					
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver , downloadFilter );
			}
		}	

		// Listens for cache saves
		if (saverReceiver == null) {
			final IntentFilter saverFilter = new IntentFilter("com.mivorio.dev281819.app309019.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction("com.mivorio.dev281819.app309019.AudioCacheSaver.broadcast.CANCELLED"); 
			saverFilter.addAction("com.mivorio.dev281819.app309019.AudioCacheSaver.broadcast.ERROR"); 
			saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
					
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, saverFilter);
				// Save state is reset only when the receiver is first registered, never on a
				// repeated onCreate path.
				saving = false;
				savingFileName = "";
			}
		}
		
		// Listens for cache loads
		if (loaderReceiver == null) {
			final IntentFilter loadFilter = new IntentFilter("com.mivorio.dev281819.app309019.AudioCacheLoader.broadcast.LOADED");
			loadFilter.addAction("com.mivorio.dev281819.app309019.AudioCacheLoader.broadcast.CANCELLED"); 
			loadFilter.addAction("com.mivorio.dev281819.app309019.AudioCacheLoader.broadcast.ERROR"); 
			loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
					
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, loadFilter);
				loading = false;
				loadingFileName = "";
			}
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start intent must carry an action; an unrecognised action falls through all
		// branches and does nothing.
		String action = intent.getAction();
		
		if (action.equals(ACTION_SAVE_CACHE)) {
			// Persist the cache to file
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || fileName.length() == 0) {
				// Falls back to the default file, so a bare ACTION_SAVE_CACHE still saves
				// somewhere.
				fileName = DEFAULT_CACHE_FILE;
			}

			saveCache(fileName);
			
		} else if (action.equals(ACTION_LOAD_CACHE)) {
			// (Re)load the cache from file
			String fileName = intent.getStringExtra(EXTRA_FILENAME);
			if (fileName == null || fileName.length() == 0) {
				fileName = DEFAULT_CACHE_FILE;
			}

			loadCache(fileName);

		} else if (action.equals(ACTION_SET_ITEM)) {
			// Nothing is done for this action
			
		} else if (action.equals(ACTION_DOWNLOAD)) {

			// Add file to the download queue
			String uri = intent.getStringExtra(EXTRA_FROM_URI);
			// Both flags default to false when the intent lacks them.
			boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
			boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			download(uri,overwrite, autoPlay);
			
		} else if (action.equals(ACTION_DELETE)) {
			
			// Delete from the cache
			String uri = intent.getStringExtra(EXTRA_FROM_URI);
			deleteCachedFile(uri);
			
		}
		
		// If the process is killed, the system does not restart this service just to redeliver
		// nothing.
		return Service.START_NOT_STICKY;
	}
	
	
	/**
	 * @param fileName - name of the cache file to load
	 */
	final void loadCache(final String fileName) {
		
		// Same guards as saveCache: a repeat load of the file already loading is dropped, and
		// nothing loads once cache is null.
		if (fileName != null && fileName.length() > 0 && 
				cache != null &&
				!fileName.equals(loadingFileName) ) {
					
			// Use an intent service to reload the cache
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra(EXTRA_FILENAME, fileName);
			loading = true;
			loadingFileName = fileName;
			startService(intent);
			
			// remove from "pending"
			if (fileName.equals(pendingFileName)) {
				pendingFileName = "";
			}
		}
	}
	
	
	/**
	 * Returns true when the item was already cached on disk and announced, or when a download was
	 * handed to FileDownloader. It returns false for a null or empty URI, a null cache, or no
	 * connectivity. For example, overwrite=false with a cached item whose file exists sets it
	 * READY and broadcasts ALREADY_IN_CACHE without any network access.
	 */
	public final boolean download(String fromUri, boolean overwrite, boolean autoPlay) {
		
		if (cache == null || fromUri == null || fromUri.length() <= 0) { return false; }
				
		// If item is already downloaded, just send a message that it's done
		if (!overwrite && cache.isCached(fromUri)) {
			String cachedTo = cache.getFilePath(fromUri);
			// A cached item whose file has vanished falls through and is downloaded again.
			if (new File(cachedTo).exists()) {
				cache.setState(fromUri, CacheState.READY); 
								
				Intent intent = new Intent();
				intent.setAction(BROADCAST_ALREADY_IN_CACHE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				
				intent.putExtra(EXTRA_FROM_URI, fromUri);
				intent.putExtra(EXTRA_TO_PATH, cachedTo);
				intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
				
				sendBroadcast(intent);	
				
				return true;
			}
			// otherwise, the cached item has vanished - download it again
		}
		
		// When offline, the item's state is left unchanged and the caller gets false.
		if (ConnectivityHelper.isAvailable()) {
			// QUEUED is the first step; FileDownloaderReceiver later moves the item to
			// DOWNLOADING, DOWNLOADED, CANCELLED or ERROR.
			cache.setState(fromUri,CacheState.QUEUED);

			// make sure cache directory exists
			File cachePath = new File(cache.getFilePath(fromUri)).getParentFile();
			// The target's parent directories are created here, before the download service writes
			// into them.
			cachePath.mkdirs();
			
			// Set up service to cache media
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra(EXTRA_FROM_URI, fromUri);
			intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(fromUri));
			intent.putExtra("com.mivorio.dev281819.app309019.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
			// The caller's overwrite flag only skips the already-cached check above; the
			// downloader itself is always told false.
			intent.putExtra(EXTRA_OVERWRITE, false);
			ArrayList<String> filters = new ArrayList<String>();
			filters.add("text/html");
			intent.putStringArrayListExtra("com.mivorio.dev281819.app309019.extra.UNACCEPTABLE_MIME_TYPES", filters);
		
			startService(intent);
			
			return true;
		}
					
		return false;
	}
	
	
	/**
	 * Switches the cache to another file. Suppose nothing is loaded yet: "b" is loaded at once.
	 * Now suppose "a" is loaded and "b" is requested: pending becomes "b" and "a" is saved. The
	 * saver receiver loads "b" when that save reports saved, cancelled or an error. Requesting "a"
	 * again only clears any pending name.
	 */
	public final void requestCache(final String fileName) {
		
		if (fileName != null && fileName.length() > 0) {
			
			if (cacheFileName == null || cacheFileName.length() == 0) {
				loadCache(fileName);
			} 
			else {
				// Save the current cache first; the requested one is loaded once saving finishes
				if (!fileName.equals(cacheFileName)) {
				
					pendingFileName = fileName;
					// If "a" is already being saved, saveCache does nothing, and the pending load
					// waits for that save's broadcast instead.
					saveCache(cacheFileName);
					
				} else {
					pendingFileName = "";
				}
			}
		}
	}
	
	/**
	 * Only a download in DOWNLOADING state is cancelled, by sending the cancel action to
	 * FileDownloader. The outcome comes back as a CANCELLED broadcast, which sets the item's
	 * state.
	 */
	public final void cancelDownload(String uri) {
		
		if (cache == null || uri == null || uri.length() <= 0) { return; }
		
		CacheState state = cache.getState(uri);
		
		if (state == CacheState.QUEUED) {
			// Queued downloads are left alone
			
		} else if (state == CacheState.DOWNLOADING) {
			Intent intent = new Intent("com.mivorio.dev281819.app309019.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
			intent.putExtra(EXTRA_FROM_URI, uri);
			startService(intent);
		}
		
		return;
	}
	
	/**
	 * Returns false when the item is not cached. An existing file is handed to a
	 * background task, so true means the work was started, not finished.
	 */
	public final boolean deleteCachedFile(String uri) {
		
		if (cache == null || uri == null || uri.length() <= 0) {
			return false;
		}
		
		if (cache.isCached(uri)) {
			String path = cache.getFilePath(uri);
			// Cached with no stored path: there is nothing to delete, which counts as success.
			if (path == null || path.length() <= 0) { return true; }
			
			if (new File(path).exists()) {			
				BackgroundTask task = new BackgroundTask(new ExistenceCheck(this, uri, path));
				// The same path is passed both to the ExistenceCheck and as the task's argument.
				task.execute(new String[] {path});
				return true;
			} else {
				// file's been deleted
				cache.setCached(uri, false);				
				cache.setState(uri, CacheState.READY);					
				return true;
			}
		}
		
		// Items not marked cached, including URIs the map does not know, are not touched.
		return false;
	}
	
	@Override
	public void onDestroy() {
		
		// Receivers are removed first, so no broadcast can reach them while the cache is being
		// dropped.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			// Resetting the name keeps saveCache below from skipping a save of the same file that
			// was already in progress. That save's completion is no longer handled here.
			savingFileName = "";
		}

		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		// Save modified cache
		saveCache(cacheFileName);
		
		// Detach listener
		if (cache != null) {
			cache.addStateListener(null);
		}
		// From here on the delegate methods return their empty defaults and the guarded methods do
		// nothing.
		cache = null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind when a client binds again later.
		return true;
	}

	/**
	 * Each delegate below forwards to the wrapped map while it exists and otherwise returns a
	 * neutral value: an empty item or string, false, or NONE.
	 */
	@Override
	public final CacheItem getItem(String uri) {
		if (cache != null) return cache.getItem(uri);
		return CacheItem.empty();
	}

	@Override
	public final String getCacheFileName() {
		if (cache != null) { return cache.getCacheFileName(); }
		return "";
	}

	@Override
	public final boolean isCached(String uri) {
		if (cache != null) {
			return cache.isCached(uri);
		}
		return false;
	}

	@Override
	public final boolean contains(String uri) {
		if (cache != null) { return cache.contains(uri); }
		return false;
	}

	@Override
	public final CacheState getState(String uri) {
		if (cache != null) { return cache.getState(uri); }
		return CacheState.NONE;
	}

	@Override
	public final String getFilePath(String uri) {
		if (cache != null) { return cache.getFilePath(uri); }
		return "";
	}

	@Override
	public final String getFileName(String uri) {
		if (cache != null) { return cache.getFileName(uri); }
		return "";
	}

	@Override
	public final String getUrl(String uri) {
		if (cache != null) { return cache.getUrl(uri); }
		return "";
	}

	@Override
	public final void addStateListener(CacheStateListener stateChangeListener) {
		// Replaces any earlier listener; only one is held.
		callback = stateChangeListener;
	}

	@Override
	public final void setState(String uri, CacheState newState) {
		if (cache != null) { cache.setState(uri, newState); }
	}

	@Override
	public final void setItemProgress(String uri, int percentProgressWidth) {
		if (cache != null) { cache.setItemProgress(uri, percentProgressWidth);}
	}

	@Override
	public final void setFileName(String uri, String newValue) {
		if (cache != null) { cache.setFileName(uri, newValue); }
	}

	@Override
	public final void setItemProgressState(String uri, int percentProgressWidth,
			CacheState newState) {
		if (cache != null) { cache.setItemProgressState(uri, percentProgressWidth,newState); }
	}

	@Override
	public final void setCached(String uri, boolean flag) {
		if (cache != null) { cache.setCached(uri, flag); }
	}

	/** Call these to broadcast various cache event messages */
	final void broadcastStatusChange(String uri, CacheState newState) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_STATUS, newState.name());
		intent.putExtra(EXTRA_FILE, uri);
		
		sendBroadcast(intent);
	}

	final void broadcastDownloading(String fromUri, String toPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		
		sendBroadcast(intent);
	}
	
	/**
	 * autoPlay is the value carried back from FileDownloader, so a listener can start playback of
	 * the finished file.
	 */
	final void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, toPath);
		intent.putExtra(EXTRA_AUTOPLAY, autoPlay);
		
		sendBroadcast(intent);
	}
	
	/**
	 * The deleted file's path travels under EXTRA_TO_PATH, the same key used for download targets.
	 */
	final void broadcastDeleted(String fromUri, String fromPath) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_FROM_URI, fromUri);
		intent.putExtra(EXTRA_TO_PATH, fromPath);
		
		sendBroadcast(intent);
	}
		
	final void broadcastLoaded(String cacheFileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, cacheFileName);
		sendBroadcast(intent);
	}

	final void broadcastSaved(String cacheFileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, cacheFileName);
		sendBroadcast(intent);
	}		

	final void broadcastCancelled(String cacheFileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, cacheFileName);
		sendBroadcast(intent);
	}		

	/**
	 * This error variant names a file under EXTRA_FILE; broadcastErrorMessage also adds a message,
	 * and broadcastError sends an empty name.
	 */
	final void broadcastErrorFile(String cacheFileName) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, cacheFileName);
		sendBroadcast(intent);
	}		

	final void broadcastErrorMessage(String fromUri, String message) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		intent.putExtra(EXTRA_ERROR_MESSAGE,message);
		intent.putExtra(EXTRA_FILE, fromUri);
		
		sendBroadcast(intent);
	}	

	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
				
		// An empty file name marks an error that is not tied to a particular item.
		intent.putExtra(EXTRA_FILE, "");
		
		sendBroadcast(intent);
	}	

	/** Handles audio cache loaded messages */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
	
		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if ("com.mivorio.dev281819.app309019.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				// New load completed
				String savedAs = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME); 
				// Only the load this service is waiting for is accepted; broadcasts for any other
				// file name are ignored.
				if (savedAs != null && savedAs.equals(service.loadingFileName)) {
					service.cacheFileName = savedAs;
					// The loaded map replaces the current one wholesale; unsaved changes in the
					// old map are not merged.
					service.cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				
					if (savedAs.equals(service.pendingFileName)) {
						service.pendingFileName = "";
					}
				
					// The new map gets a LoadedCacheListener rather than the ServiceCacheListener
					// attached in onCreate.
					service.cache.addStateListener(new LoadedCacheListener(this));
				
					service.broadcastLoaded(savedAs);
				
					// Loading state is cleared only after the LOADED broadcast, so the same file
					// cannot be requested again in between.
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
					// A load error is reported without a file name.
					service.broadcastError();
				
					service.loading = false;
					service.loadingFileName = "";
				}
			}
		
		}
	}

	/** Handles audio saved messages */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {
	
		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if ("com.mivorio.dev281819.app309019.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				// New save completed
				String savedAs = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME); 
				// As with loads, only the save recorded in savingFileName is acknowledged.
				if (savedAs != null && savedAs.equals(service.savingFileName)) {
					service.broadcastSaved(savedAs);
				
					service.saving = false;
					service.savingFileName = "";
				
					// If something is waiting to be loaded now, load it
					if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
						service.loadCache(service.pendingFileName);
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

	/** Handles Download related messages */
	public static class FileDownloaderReceiver extends BroadcastReceiver {
	
		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}
	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			
			if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				// A download has just begun
				String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				// URIs missing from the current map are ignored, for example items from a cache
				// file that has since been replaced.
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
					// The cached flag is set before the state change, so the item is already
					// marked cached when the DOWNLOADED state is set.
					service.cache.setCached(uri, true);
					service.cache.setState(uri, CacheState.DOWNLOADED);
					boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
				
				
					service.broadcastDownloaded(uri, path, autoPlay);
				}
			} else 
	
			if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.PROGRESS".equals(action)) {
				// Download progress, in percent of the total size when that is known
				String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				// TOTAL_BYTES defaults to -1, and the total > 0 test skips unknown sizes and
				// avoids dividing by zero. For example, 2,500,000 of 10,000,000 bytes gives
				// 250,000,000 / 10,000,000 = 25. The multiplication is done in long before the
				// division, so it does not overflow.
				long total = intent.getLongExtra("com.mivorio.dev281819.app309019.extra.TOTAL_BYTES", -1);
				if (uri != null && uri.length() > 0 && total > 0 && service.cache.contains(uri)) {
					service.cache.setItemProgress(uri, (int) (intent.getLongExtra("com.mivorio.dev281819.app309019.extra.PROGRESS_BYTES", 0) * 100 / total));
				}
			} else 
	
			if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.CANCELLED".equals(action)) {
				// A download has been cancelled
				String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
			
					// Only the state changes here; this branch sends no broadcast of its own.
					service.cache.setState(uri, CacheState.CANCELLED);
				}
			} else 
	
			if ("com.mivorio.dev281819.app309019.FileDownloader.broadcast.ERROR".equals(action)) {
				// If there's an error returned
				String uri = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
				if (uri != null && uri.length() > 0 && service.cache.contains(uri)) {
					// The item is marked ERROR, and the downloader's message is passed on when it
					// is non-empty; otherwise a generic error goes out.
					service.cache.setState(uri, CacheState.ERROR);
					String message = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
					if (message != null && message.length() > 0) {
						service.broadcastErrorMessage(uri, message);
					} else {
						service.broadcastError();
					}
				}
			}
		}
	}
}
