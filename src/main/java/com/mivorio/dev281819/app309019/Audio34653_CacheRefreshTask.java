/*
 * Walks the activity's playlist off the main thread and corrects the cache service's entries. It
 * clears cached flags whose files can no longer be used, requeues queued downloads, resets stale
 * playing states, and marks the audio service's current item as PLAYING, STREAMING or PAUSED. The
 * task reads playlist, cacheService and audioService directly from the activity while they may
 * change on the main thread. onPostExecute then redraws the list on the main thread only if some
 * write happened.
 */
package com.mivorio.dev281819.app309019;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles the cache entry of every playlist item with storage and with
 * what the audio service is playing. It returns whether anything changed, so the list is only
 * redrawn when needed.
 */
final class Audio34653_CacheRefreshTask extends AsyncTask {
   /**
    * Never assigned in this class. It must be set before execute, or doInBackground fails on the
    * first field access.
    */
   Audio34653 activity;

   @Override
   protected final Object doInBackground(Object[] _params) {
      boolean changed;
      // Without a playlist or a cache service there is nothing to reconcile, and the result is
      // false.
      if ((this.activity.playlist != null) && (this.activity.cacheService != null)) {
         // Storage state is sampled once per pass, so a change during the loop is not seen until
         // the next run.
         boolean storageReadable = StorageState.isReadable();
         boolean storageWritable = StorageState.isWritable();
         if (this.activity.audioService != null) {
            // An item can only be the playing one when the activity shows the service's own
            // playlist. Otherwise the empty item matches nothing.
            boolean isServicePlaylist = this.activity.playlist.isSamePlaylist(this.activity.audioService.getPlaylist());
            AudioItem currentServiceItem = isServicePlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            changed = false;
            // Checking isCancelled on every step lets a cancel end the loop early. Changes already
            // written stay.
            for (int i = 0; i < count && !isCancelled(); i++) {
               AudioItem currentPlaylistItem = this.activity.playlist.getItem(i);
               if (currentPlaylistItem != null) {
                  String cacheKey = currentPlaylistItem.getUri();
                  // When the playlists differ, this compares against the empty item, so it is
                  // expected to be false for every row.
                  boolean isCurrentItem = currentPlaylistItem.isSameAs(currentServiceItem);
                  if (this.activity.cacheService.contains(cacheKey)) {
                     CacheItem cachedItem = this.activity.cacheService.getItem(cacheKey);
                     // mark the entry as not cached unless its cached file can still be used
                     if (cachedItem.isCached() && !(storageReadable && this.activity.CanUseCachedFile(cacheKey))) {
                        this.activity.cacheService.setCached(cacheKey, false);
                        changed = true;
                     }
                     CacheState currentCacheItemStatus = cachedItem.getState();
                     // With writable storage, a queued downloadable item that is not local is
                     // queued again.
                     if (storageWritable && currentCacheItemStatus == CacheState.QUEUED) {
                        if (currentPlaylistItem.isDownloadable() && !currentPlaylistItem.getLocation().isLocal()) {
                           // The requeue does not set changed, because this task writes no state
                           // for the entry itself.
                           this.activity.cacheService.download(currentPlaylistItem.getUri(), false, false);
                        }
                     } else if ((currentCacheItemStatus == CacheState.PLAYING || currentCacheItemStatus == CacheState.STREAMING)
                           && (!isServicePlaylist || !isCurrentItem)) {
                        // A PLAYING or STREAMING entry that is not the service's current item is
                        // stale, so it is reset to STOPPED.
                        this.activity.cacheService.setState(cacheKey, CacheState.STOPPED);
                        changed = true;
                     }
                  }
                  // This runs even when no cache entry existed. A service that is neither playing
                  // nor paused leaves the state as it is.
                  if (isServicePlaylist && isCurrentItem) {
                     if (this.activity.audioService.isPlaying()) {
                        if (this.activity.audioService.isStreaming()) {
                           this.activity.cacheService.setState(cacheKey, CacheState.STREAMING);
                           changed = true;
                        } else {
                           this.activity.cacheService.setState(cacheKey, CacheState.PLAYING);
                           changed = true;
                        }
                     } else if (this.activity.audioService.isPaused()) {
                        this.activity.cacheService.setState(cacheKey, CacheState.PAUSED);
                        changed = true;
                     }
                  }
               }
            }
         } else {
            // Without the audio service, only the cached flag is rechecked and playback states are
            // left untouched.
            int count = this.activity.playlist.size();
            changed = false;
            for (int i = 0; i < count && !isCancelled(); i++) {
               AudioItem currentPlaylistItem = this.activity.playlist.getItem(i);
               if (currentPlaylistItem != null) {
                  String cacheKey = currentPlaylistItem.getUri();
                  if (this.activity.cacheService.contains(cacheKey) && this.activity.cacheService.getItem(cacheKey).isCached()
                        && !(storageReadable && this.activity.CanUseCachedFile(cacheKey))) {
                     this.activity.cacheService.setCached(cacheKey, false);
                     changed = true;
                  }
               }
            }
         }
      } else {
         if (this.activity.playlist != null) {
            AudioCacheService service = this.activity.cacheService;
         }
         changed = false;
      }

      // Boxed because the raw AsyncTask passes results as Object. onPostExecute casts the value
      // back to Boolean.
      return new Boolean(changed);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object _result) {
      Boolean result = (Boolean)_result;
      // Skipped after a cancel, and when nothing changed, so the list is not redrawn needlessly.
      if ((!isCancelled()) && (result)) {
         BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
         if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
         }
      }
   }
}
