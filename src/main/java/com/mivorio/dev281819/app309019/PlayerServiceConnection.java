/*
 * Receives the bind callbacks for an Audio34659 activity and its AudioService. On connect it
 * stores the service, marks it bound and refreshes the controls. It then settles which playlist
 * the two sides share, and finally tells the activity the service is ready. Disconnect only clears
 * the bound flag and leaves the audioService reference in place.
 */
package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection
    implements ServiceConnection
{
    /**
     * The activity whose audioService, audioServiceBound and playlist fields these callbacks
     * write.
     */
    final Audio34659 activity;

    PlayerServiceConnection(final Audio34659 audio)
    {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        // The binder is cast to LocalBinder, and the object from get() to AudioService; any other
        // binder type throws ClassCastException here.
        activity.audioService = (AudioService)((LocalBinder)service).get();
        activity.audioServiceBound = true;
        activity.updateControls();
        if (activity.audioService.getState() == PlaybackState.Paused) {
            Audio34659.showPausedState(activity);
        }
        // With no activity playlist, this block is skipped and the service keeps whatever it
        // holds.
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist playlist = activity.audioService.getPlaylist();
            // A service already holding a non-empty playlist wins. If it is the same playlist, the
            // activity and its list adapter switch to the service's copy.
            if (playlist != null && playlist.size() != 0) {
                // adopt the playlist the service is already playing
                if (activity.playlist.isSamePlaylist(playlist)) {
                    activity.playlist = playlist;
                    activity.audioService.preparePlaylist();
                    activity.audioService.setPlaybackMode(activity.getPlaylistMode());
                    final PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }
            else {
                // The service holds a null or empty playlist, so it takes the activity's playlist,
                // prepares it and uses the activity's mode. If the service holds a different
                // non-empty playlist, neither branch runs and the two keep separate playlists.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.preparePlaylist();
                activity.audioService.setPlaybackMode(activity.getPlaylistMode());
            }
        }
        // Runs on every connect, whether or not any playlist was exchanged.
        Audio34659.onAudioServiceReady(activity);
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentname)
    {
        // The service reference is not cleared, so callers should check audioServiceBound rather
        // than null.
        activity.audioServiceBound = false;
    }
}
