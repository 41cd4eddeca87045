package com.mivorio.dev281819.app309019;

/**
 * Only the type of Audio34652.playlistTask, which nothing assigns: playlists are loaded by
 * Audio34652_PlaylistManager.
 */
final class PlaylistLoadTask {
}
