/*
 * Walks the activity's playlist off the UI thread, checking each item against the cache service,
 * and returns a Boolean that onPostExecute uses to decide whether to notify the list adapter.
 * There are two loops. With a bound audio service, the loop clears stale cached flags, requeues
 * queued downloads and rewrites play states from the service's current item. Without one, the loop
 * only clears stale cached flags.
 */
package com.mivorio.dev281819.app309019;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings the cached flags and play states in activity.cacheService in line
 * with storage and with the service's current item. It returns Boolean true only when something
 * was written, so the list is redrawn only then.
 */
final class Audio34656_CacheRefreshTask extends AsyncTask
{
    /**
     * Must be set before execute(). doInBackground dereferences it without a check.
     */
    Audio34656 activity;

    Audio34656_CacheRefreshTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean readable;
        boolean writable;
        boolean changed;
        if (activity.playlist != null && activity.cacheService != null)
        {
            // Storage state is sampled once per run, not once per item.
            readable = StorageState.isReadable();
            // readable gates the cache-file check, and writable gates requeuing.
            writable = StorageState.isWritable();
            boolean samePlaylist;
            int count;
            // Whether the audio service is set decides which of the two loops runs. It is read
            // once, so a service bound during the pass is only seen on the next run.
            if (activity.audioService != null)
            {
                AudioItem audioitem;
                AudioItem currentItem;
                // An item only counts as current when the activity shows the same playlist the
                // service holds. Otherwise isCurrent is never acted on, because every use pairs it
                // with samePlaylist.
                if (activity.playlist.isSamePlaylist(activity.audioService.getPlaylist()))
                {
                    samePlaylist = true;
                    // getCurrentItem is read once before the loop, so every item is compared
                    // against the same item.
                    currentItem = activity.audioService.getCurrentItem();
                } else
                {
                    // AudioItem.empty() gives isSameAs a non-null argument when the playlists
                    // differ.
                    currentItem = AudioItem.empty();
                    samePlaylist = false;
                }
                // The loop is a do/while(true) that exits only through the break on the index
                // bound or cancellation, so it visits indexes 0 to count-1 like a for loop.
                count = activity.playlist.size();
                changed = false;
                int j = 0;
                do
                {
                    // Cancellation is checked before each item, so a cancel ends the pass early.
                    if (j >= count || isCancelled())
                    {
                        break;
                    }
                    // Null items are skipped but still advance j.
                    audioitem = activity.playlist.getItem(j);
                    if (audioitem != null)
                    {
                        String url = audioitem.getUri();
                        boolean isCurrent = audioitem.isSameAs(currentItem);
                        // Items unknown to cacheService skip the flag and state fixes, but a
                        // current item still gets its play state written below.
                        if (activity.cacheService.contains(url))
                        {
                            CacheItem cacheitem = activity.cacheService.getItem(url);
                            // marked as cached, but the cached file can no longer be used
                            if (cacheitem.isCached() && !(readable && Audio34656.isCacheFilePresent(activity, url)))
                            {
                                activity.cacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Queued items are queued again only when storage is writable and the
                            // item is downloadable and not local.
                            if (writable && cachestate == CacheState.QUEUED)
                            {
                                if (audioitem.isDownloadable() && !audioitem.getLocation().isLocal())
                                {
                                    activity.cacheService.download(audioitem.getUri(), false, false);
                                }
                            } else
                            if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent))
                            {
                                // An item left PLAYING or STREAMING that is not the service's
                                // current item goes back to STOPPED.
                                activity.cacheService.setState(url, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written on every pass and changed is set
                        // each time, even if the item already had that state. The list is
                        // therefore redrawn after every run while playing or paused.
                        if (samePlaylist && isCurrent)
                        {
                            // Example: for a current item streaming from the network, isPlaying
                            // and isStreaming are both true, so it is set to STREAMING. If the
                            // service is neither playing nor paused, no branch runs and the item
                            // keeps its previous state.
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.cacheService.setState(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    activity.cacheService.setState(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if (activity.audioService.isPaused())
                            {
                                activity.cacheService.setState(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                    j++;
                } while (true);
            } else
            {
                // Without the audio service, only stale cached flags are cleared and play states
                // are left alone.
                count = activity.playlist.size();
                changed = false;
                int k = 0;
                do
                {
                    // Cancellation also ends this loop early; changed then reflects only the items
                    // already checked.
                    if (k >= count || isCancelled())
                    {
                        break;
                    }
                    AudioItem audioitem = activity.playlist.getItem(k);
                    if (audioitem != null)
                    {
                        String url = audioitem.getUri();
                        // Example: in a three-item playlist where only the second item is marked
                        // cached and its file is gone, this makes one setCached(false) call and
                        // the pass returns true.
                        if (activity.cacheService.contains(url) && activity.cacheService.getItem(url).isCached() && !(readable && Audio34656.isCacheFilePresent(activity, url)))
                        {
                            activity.cacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                    k++;
                } while (true);
            }
        } else
        {
            if (activity.playlist != null)
            {
                AudioCacheService audiocacheservice = activity.cacheService;
            }
            // With no playlist or no cache service, nothing is checked and false is returned.
            changed = false;
        }
        // The result is boxed because the raw AsyncTask passes results as Object; onPostExecute
        // unboxes it.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // onPostExecute runs on the UI thread, which is why the adapter is touched only here.
        boolean changed = ((Boolean)result).booleanValue();
        if (!isCancelled() && changed)
        {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
            {
                // notifyDataSetChanged makes the list rebind its rows, picking up the states
                // written in the background.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
