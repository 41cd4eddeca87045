/*
 * Binding callback for the playback service. On connect it takes the service from the local
 * binder, marks it bound, refreshes the seek bar and starts blinking if paused. It then reconciles
 * the screen's playlist with the service's and tells the screen the service is ready.
 */
package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio34652 audio;

    PlaybackServiceConnection(Audio34652 audio)
    {
        super();
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        audio.audioService = (AudioService)((LocalBinder)service).get();
        audio.serviceBound = true;
        audio.updateSeekBar();
        if(audio.audioService.getState() == PlaybackState.Paused)
            audio.progressOverlay.startBlinking();
        if(audio.playlist != null && audio.audioService != null)
        {
            Playlist servicePl = audio.audioService.getPlaylist();
            // hand our playlist to the service unless it already has one
            if(servicePl == null || servicePl.size() == 0)
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.preparePlaylist();
                audio.audioService.setPlaybackMode(audio.getPlaylistMode());
            } else
            if(audio.playlist.isSamePlaylist(servicePl))
            {
                audio.playlist = servicePl;
                audio.audioService.preparePlaylist();
                audio.audioService.setPlaybackMode(audio.getPlaylistMode());
                PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(servicePl);
            }
        }
        audio.onAudioServiceReady();
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the bound flag is cleared; audioService keeps its last reference.
        audio.serviceBound = false;
    }
}
