/*
 * Handles the playlist manager's broadcasts for the list activity. A loaded or expanded playlist
 * replaces the activity's own, keeps the current shuffle and repeat choices, and is pushed to the
 * audio service and the list. A not-loaded result starts an expansion, and a finished or failed
 * expansion hides the refresh spinner.
 */
package com.mivorio.dev281819.app309019;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio34652_PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio34652 activity;

    public Audio34652_PlaylistManagerReceiver(Audio34652 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)
                || "com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Decided before the playlist is replaced. The service is updated only if it had no
            // playlist or was playing the activity's old one, so a service busy with another
            // playlist is left alone.
            boolean updateAudioService = false;
            if (activity.audioService != null) {
                updateAudioService = (activity.audioService.getPlaylist() == null || activity.audioService
                        .getPlaylist().isSamePlaylist(
                                activity.playlist));
            }
            // Read before the swap and applied to the new playlist, so the reload keeps the user's
            // current shuffle and repeat settings rather than those carried by the parcel.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = intent
                    .getParcelableExtra("com.mivorio.dev281819.app309019.PlaylistManager.extra.PLAYLIST");
            // A missing playlist extra skips the whole update, but an expansion still hides the
            // spinner below.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindPlaylistToList(activity.getListView());
                // The indicators, and the cache refresh, which found no playlist when the services bound.
                activity.onAudioServiceReady();
                if ("com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_LOADED"
                        .equals(action)) {
                    activity.savePlaylist();
                    if (updateAudioService) {
                        activity.audioService
                                .setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                    activity.updateSeekBar();
                    // If the service is paused, the time label starts blinking again, as the
                    // Paused state broadcast would have made it do.
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressOverlay != null) {
                            activity.progressOverlay.startBlinking();
                        }
                    }
                }
                else {
                    if (updateAudioService) {
                        activity.audioService
                                .setPlaylist(activity.playlist);
                        activity.audioService.notifyPlaylistChanged();
                    }
                }
            }
            // Checked outside the null test, so the spinner hides even when the expanded broadcast
            // carried no playlist.
            if ("com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                activity.hideRefreshProgress();
            }
        }
        else if ("com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so the playlist is built anew by expansion.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Ignored.
        }
        else if ("com.mivorio.dev281819.app309019.Audio34652.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusName = intent.getStringExtra("com.mivorio.dev281819.app309019.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING needs action;
                // other errors leave the spinner as it is.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
