package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the bound audio service and reconciles the two playlists.
 */
final class AudioServiceConnection2 implements ServiceConnection {

    final Audio34661 player;

    AudioServiceConnection2(Audio34661 audio) {
        player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        // The cast assumes the service returns a LocalBinder, so it only works in the same
        // process.
        player.audioService = (AudioService) ((LocalBinder) binder).get();
        player.audioServiceBound = true;
        player.onAudioServiceConnected();
        Audio34661.access$3700();
        if (player.audioService.getState() == PlayerState.Paused) {
            Audio34661.access$6200(player);
        }
        if (!(player.playlist == null || player.audioService == null)) {
            Playlist playlist = player.audioService.getPlaylist();
            // If the service has no tracks, it takes this activity's playlist.
            if (playlist == null || playlist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refreshPlaylist();
                player.audioService.setPlaybackMode(Audio34661.access$4400());
            } else if (player.playlist.matches(playlist)) {
                player.playlist = playlist;
                player.audioService.refreshPlaylist();
                player.audioService.setPlaybackMode(Audio34661.access$4400());
                Audio34661.access$4400();
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Audio34661.access$4400();
        }
        Audio34661.access$6500(player);
    }

    /**
     * Only the bound flag is cleared here.
     */
    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        player.audioServiceBound = false;
    }

}
