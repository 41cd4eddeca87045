/*
 * Downloads one URI per queued intent to a file on the IntentService worker thread, holding a
 * Wi-Fi lock while the transfer runs. Progress is reported through broadcasts: DOWNLOADING before
 * the transfer, ERROR on failure, DOWNLOADED with the final path, and CANCELLED. CANCEL intents
 * are handled at once on the main thread in onStartCommand. They set the service's cancelled flag
 * and the running DownloadTask's flag, which StreamBlockChecker.download receives.
 */
package com.mivorio.dev281819.app309019;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile String currentUri;
	private volatile boolean cancelled;
	volatile DownloadTask currentTask;
	public FileDownloader() {
		super("FileDownloader");
	}
	
	/**
	 * Returns the written file, or the existing file when overwriting is off. Returns null when
	 * either argument is null or an IOException occurs, which is broadcast as ERROR.
	 */
	private File download(final String srcUri, String targetPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
		if (srcUri == null || targetPath == null)
			return null;
		File targetFile = new File(targetPath);
		// A directory target gets a name guessed from the URI, so a directory /d and a URI ending
		// in /a.mp3 give /d/a.mp3. This throws before the try block, so the exception reaches
		// onHandleIntent.
		if (targetFile.isDirectory()) {
			String filenameFromUrl = URLUtil.guessFileName(srcUri, null, null);
			if (filenameFromUrl == null)
				throw new IllegalArgumentException("Could not determine filename.");
			targetFile = new File(targetFile, filenameFromUrl);
		}
		// Skipping leaves the file untouched and sends no DOWNLOADING broadcast, but
		// onHandleIntent still reports DOWNLOADED for it.
		if (!overwrite && targetFile.exists())
			return targetFile;
		
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiManager.WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if (wl != null) {
				// Without reference counting, the single release in finally frees the lock however
				// often it was acquired. If acquiring fails, the download goes on without the
				// lock.
				wl.setReferenceCounted(false);
				try {
					wl.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
	
			final String toPath = targetFile.getAbsolutePath();
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev281819.app309019.extra.FROM_URI", srcUri);
			intent.putExtra("com.mivorio.dev281819.app309019.extra.TO_PATH", toPath);
			sendBroadcast(intent);
	
			// The task is published before the transfer starts so a CANCEL arriving mid-download
			// can set its flag. It is not cleared afterwards.
			currentTask = new DownloadTask(this, srcUri);
			StreamBlockChecker.download(srcUri, targetFile, acceptHeader, unacceptableMimeTypes, currentTask);
			return targetFile;
		} catch(IOException e) {
			e.printStackTrace();
			broadcastError(srcUri, e.getMessage());
		} finally {
			if (wl != null && wl.isHeld())
				wl.release();
		}
		return null;
	}

	private void broadcastCancelled(String uri) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.CANCELLED");
		intent.putExtra("com.mivorio.dev281819.app309019.extra.FROM_URI", uri);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
	
	private void broadcastError(String uri, String error) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev281819.app309019.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev281819.app309019.extra.ERROR_MESSAGE", error);
		sendBroadcast(intent);
	}
	
	/**
	 * Package-private so code outside this class, such as a DownloadTask, can report byte counts
	 * for the current URI.
	 */
	final void broadcastProgress(String uri, long bytesRead, long totalBytes) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.PROGRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev281819.app309019.extra.FROM_URI", uri);
		intent.putExtra("com.mivorio.dev281819.app309019.extra.PROGRESS_BYTES", bytesRead);
		intent.putExtra("com.mivorio.dev281819.app309019.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}
	
	@Override
	public void onDestroy() {
		// Flags both the service and any running task so a download in progress can stop when the
		// service is torn down.
		this.cancelled = true;
		if (currentTask != null)
			currentTask.cancelled = true;
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A CANCEL was handled in onStartCommand; it is queued only so the service stops in turn.
		if ("com.mivorio.dev281819.app309019.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		// Cleared for each intent because the flag persists across queued intents.
		cancelled = false;
		currentUri = intent.getStringExtra("com.mivorio.dev281819.app309019.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev281819.app309019.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev281819.app309019.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev281819.app309019.extra.UNACCEPTABLE_MIME_TYPES");
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev281819.app309019.extra.OVERWRITE", true);
		
		if (currentUri == null || toPath == null) {
			broadcastError(currentUri, "Invalid Parameters");
			return;
		}
		
		File output = download(currentUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// Cancellation takes precedence over the result, so a download that finished or failed
		// after a cancel is reported as CANCELLED, not DOWNLOADED.
		if (cancelled) {
			broadcastCancelled(currentUri);
			return;
		}
		if (output != null) {
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev281819.app309019.extra.AUTOPLAY", false);
			String uri = currentUri;
			String toPath1 = output.getAbsolutePath();
			Intent intent1 = new Intent();
			intent1.setAction("com.mivorio.dev281819.app309019.FileDownloader.broadcast.DOWNLOADED");
			intent1.addCategory(Intent.CATEGORY_DEFAULT);
			intent1.putExtra("com.mivorio.dev281819.app309019.extra.FROM_URI", uri);
			intent1.putExtra("com.mivorio.dev281819.app309019.extra.TO_PATH", toPath1);
			intent1.putExtra("com.mivorio.dev281819.app309019.extra.AUTOPLAY", autoplay);
			sendBroadcast(intent1);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			//cancel
			if (action != null && action.equals("com.mivorio.dev281819.app309019.FileDownloader.action.CANCEL")) {
				String forCancellationUri = intent.getStringExtra("com.mivorio.dev281819.app309019.extra.FROM_URI"); 
				// A missing URI cancels whatever is running. A non-empty URI cancels only when it
				// matches the current download. An empty string cancels nothing.
				if (forCancellationUri == null || (forCancellationUri.length() > 0 && forCancellationUri.equals(currentUri))) {
					cancelled = true;
					if (currentTask != null)
						currentTask.cancelled = true;
					broadcastCancelled(currentUri);
				}
			}
		}
		// Every intent is still queued, CANCEL included, so the service stops through the normal
		// IntentService sequence.
		return super.onStartCommand(intent, flags, startId);
	}
}
