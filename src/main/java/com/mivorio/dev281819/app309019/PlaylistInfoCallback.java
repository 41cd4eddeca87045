/*
 * Receives loaded metadata for one item. It closes the progress dialog, clears the task and item
 * references, and fills the player's info fields from the item and the track info. It then marks
 * the info as shown and opens TRACK_INFO_DIALOG.
 */
package com.mivorio.dev281819.app309019;

final class PlaylistInfoCallback implements MetadataLoadListener {

    final Audio34661 player;
    final AudioItem item;

    PlaylistInfoCallback(Audio34661 activity, AudioItem audioItem) {
        player = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackInfo) {
        player.removeDialog(Audio34661.GET_METADATA_PROGRESS_DIALOG);
        player.trackInfoTask = null;
        player.infoTitle = this.item.getTitle();
        // A null result blanks artist, album and genre, so no values left over from an earlier
        // item are shown.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.getArtist();
            player.infoAlbum = trackInfo.getAlbum();
            player.infoGenre = trackInfo.getGenre();
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        player.infoStreamStatus = "";
        player.infoDescription = this.item.getDescription();
        player.infoScrollY = 0;
        player.trackInfoShown = true;
        player.trackInfoItem = null;
        player.showDialog(Audio34661.TRACK_INFO_DIALOG);
    }

}
