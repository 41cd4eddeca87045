/*
 * Runs its reconciliation on a background thread and redraws the list on the UI thread only when
 * the pass reported a change. With an audio service, stale cached flags are cleared, queued
 * downloads start, stray PLAYING or STREAMING states drop to STOPPED and the current item's state
 * is copied from the service. Without one, only the cached flags are checked. Every step reads the
 * player's playlist, cacheService and audioService fields, so player must be assigned before the
 * task runs.
 */
package com.mivorio.dev281819.app309019;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Re-syncs the cached flag and playback state of each playlist item off the UI thread. It reports
 * through its Boolean result whether anything was changed.
 */
final class Audio34659_CacheRefreshTask extends AsyncTask {

    /**
     * Assigned by the creator before execution; doInBackground and onPostExecute both dereference
     * it without a null check.
     */
    Audio34659 player;

    /**
     * Refreshes the list only when the pass changed something and the task was not cancelled.
     */
    @Override
    protected final void onPostExecute(Object o) {
        // The result is cast and unboxed directly, so doInBackground must return a Boolean on
        // every path, which both its branches do.
        if (!isCancelled() && ((Boolean) o).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) player.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Brings the cache states of the playlist items in line with their files and the current playback.
    @Override
    protected final Object doInBackground(Object... objArr) {
        // Without a playlist or a cache service there is nothing to compare, so the result is
        // false.
        if (player.playlist == null || player.cacheService == null) {
            if (player.playlist != null) {
                AudioCacheService service = player.cacheService;
            }
            return new Boolean(false);
        }
        boolean changed;
        // Storage is checked once, so the whole pass uses the same readable and writable answers.
        boolean storageReadable = StorageState.isReadable();
        boolean storageWritable = StorageState.isWritable();
        if (player.audioService != null) {
            // The service's playlist is compared with this one once, so every item in the pass
            // uses the same answer.
            boolean playingThisPlaylist = player.playlist.isSamePlaylist(player.audioService.getPlaylist());
            // When another playlist is playing, the empty item is used so that no item here counts
            // as current.
            AudioItem currentItem = playingThisPlaylist ? player.audioService.getCurrentItem() : AudioItem.empty();
            // count is fixed before the loop, so the pass visits the items present when it
            // started.
            int count = player.playlist.size();
            changed = false;
            // The loop stops at the next item once the task is cancelled. A partial result is then
            // ignored by onPostExecute.
            for (int i = 0; i < count && !isCancelled(); i++) {
                // Null entries are skipped in both branches.
                AudioItem item = player.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    boolean isCurrent = item.isSameAs(currentItem);
                    if (player.cacheService.contains(key)) {
                        // getItem is reached only after contains has confirmed the key.
                        CacheItem cacheItem = player.cacheService.getItem(key);
                        // The cached flag is cleared when storage is unreadable or player.isCached is
                        // false for the key.
                        if (cacheItem.isCached() && !(storageReadable && player.isCached(key))) {
                            player.cacheService.setCached(key, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A queued download starts only on writable storage and for a
                        // downloadable, non-local item. Starting it does not set changed.
                        if (storageWritable && state == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getLocation().isLocal()) {
                                player.cacheService.download(item.getUri(), false, false);
                            }
                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                            // Only the current item of the playing playlist may stay PLAYING or
                            // STREAMING. Every other item drops to STOPPED.
                            if (!playingThisPlaylist || !isCurrent) {
                                // For example, with another playlist playing, every item here
                                // found PLAYING is set to STOPPED, since playingThisPlaylist is
                                // false.
                                player.cacheService.setState(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                    }
                    // Items of a playlist that is not playing get only the cache checks above; the
                    // service-state rewrite below applies to the playing list alone.
                    if (!playingThisPlaylist) {
                        continue;
                    }
                    // The current item's state is rewritten on every pass, so changed is true
                    // while it plays or is paused.
                    if (isCurrent) {
                        // A current item that is neither playing nor paused keeps the state the
                        // cache service holds, and changed stays as set above.
                        if (player.audioService.isPlaying()) {
                            if (player.audioService.isStreaming()) {
                                player.cacheService.setState(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                player.cacheService.setState(key, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (player.audioService.isPaused()) {
                            player.cacheService.setState(key, CacheState.PAUSED);
                            changed = true;
                        }
                    } else {
                        continue;
                    }
                }
            }
        } else {
            // With no audio service, only the cached flags are checked and no states are touched.
            changed = false;
            int count = player.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = player.playlist.getItem(i);
                if (item != null) {
                    String key = item.getUri();
                    // Items not held by the cache service, or not marked cached, are skipped.
                    if (player.cacheService.contains(key) && player.cacheService.getItem(key).isCached()) {
                        if (!storageReadable || !player.isCached(key)) {
                            player.cacheService.setCached(key, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        // Boxed so onPostExecute can read it through the untyped AsyncTask result.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

}
