/*
 * Listens for cache-service broadcasts. When the intent carries the autoplay extra, it looks up
 * the source URI in the activity's playlist and starts that track.
 */
package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio34656_AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio34656 activity;

    public Audio34656_AudioCacheServiceReceiver(Audio34656 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // DOWNLOADED or ALREADY_IN_CACHE: a track downloaded to be played is played now.
        if (intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false) && activity.playlist != null) {
            // indexOf returns -1 for a URI that is not in the playlist, and such a broadcast is
            // ignored.
            int index = activity.playlist.indexOf(intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
            if (index != -1) {
                activity.playTrack(index);
            }
        }
    }
}
