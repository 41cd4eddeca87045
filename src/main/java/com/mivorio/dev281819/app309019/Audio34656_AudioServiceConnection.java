/*
 * Receives the bound audio service, stores it on the activity and refreshes the controls, then
 * reconciles playlists. A matching, non-empty playlist from the service replaces the activity's;
 * otherwise the activity's playlist is pushed into the service. In both sync branches
 * preparePlaylist runs before setPlaybackMode. The header is set last, whichever branch ran.
 */
package com.mivorio.dev281819.app309019;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the audio service and, once connected, syncs the playlist between the two.
 */
final class Audio34656_AudioServiceConnection implements ServiceConnection {
   final Audio34656 activity;

   Audio34656_AudioServiceConnection(Audio34656 _activity) {
      this.activity = _activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder service) {
      // Assumes the binder is a LocalBinder; any other binder type throws ClassCastException.
      this.activity.audioService = ((AudioService)((LocalBinder)service).get());
      this.activity.serviceBound = true;
      // Controls are refreshed only after both audioService and serviceBound are set.
      this.activity.updateControls();
      if (this.activity.audioService.getState() == PlaybackState.Paused) {
         this.activity.GetAdContent();
      }

      // With no activity playlist the sync is skipped, and the service keeps whatever playlist it
      // holds.
      if ((this.activity.playlist != null) && (this.activity.audioService != null)) {
         Playlist newPlaylistData = this.activity.audioService.getPlaylist();
         Playlist currentPlaylistData = this.activity.playlist;
         // The service's playlist is adopted only when it is non-empty and matches the activity's.
         // A non-matching one leaves both sides unchanged.
         if ((newPlaylistData != null) && (newPlaylistData.size() != 0)) {
            if (currentPlaylistData.isSamePlaylist(newPlaylistData)) {
               this.activity.playlist = newPlaylistData;
               this.activity.audioService.preparePlaylist();
               this.activity.audioService.setPlaybackMode(this.activity.getPlaylistMode());
               // The adapter is switched to the adopted playlist object, so the list rows and the
               // service share one instance.
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
               if (listAdapter != null) {
                  listAdapter.setPlaylist(newPlaylistData);
               }
            }
         } else {
            // A service holding no playlist, or an empty one, takes over the activity's playlist.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.preparePlaylist();
            this.activity.audioService.setPlaybackMode(this.activity.getPlaylistMode());
         }
      }

      // SetHeader runs on every connect, including when no playlist sync happened.
      this.activity.SetHeader();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its old reference.
      this.activity.serviceBound = false;
   }
}
