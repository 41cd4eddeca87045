/*
 * Handles binding to the audio service by storing it on the activity and then reconciling
 * playlists. A service with no tracks adopts the activity's list. A service already holding the
 * same list gives its own instance to the activity and the list adapter, so all sides share one
 * object. Differing playlists are left untouched. The activity's ready hook runs at the end in
 * every case.
 */
package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the bound audio service and reconciles the two playlists.
 */
final class Audio34661_AudioServiceConnection implements ServiceConnection {

    final Audio34661 player;

    Audio34661_AudioServiceConnection(Audio34661 audio) {
        player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        // The cast assumes the service returns a LocalBinder, so it only works in the same
        // process.
        player.audioService = (AudioService) ((LocalBinder) binder).get();
        player.audioServiceBound = true;
        player.onAudioServiceConnected();
        if (player.audioService.getState() == PlaybackState.Paused) {
            // A paused service is shown by the blinking overlay right after binding, before any
            // state broadcast arrives.
            player.progressOverlay.startBlinking();
        }
        if (!(player.playlist == null || player.audioService == null)) {
            Playlist playlist = player.audioService.getPlaylist();
            // If the service has no tracks, it takes this activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.preparePlaylist();
                player.audioService.setPlaybackMode(player.getPlaylistMode());
            } else if (player.playlist.isSamePlaylist(playlist)) {
                // From here on, changes through the activity or the service act on the same
                // Playlist instance.
                player.playlist = playlist;
                player.audioService.preparePlaylist();
                player.audioService.setPlaybackMode(player.getPlaylistMode());
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
        }
        player.onAudioServiceReady();
    }

    /**
     * Only the bound flag is cleared here.
     */
    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        player.audioServiceBound = false;
    }

}
